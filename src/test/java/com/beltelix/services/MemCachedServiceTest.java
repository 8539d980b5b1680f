/*
 * Checks MemCachedService against a live memcached server: a string and a list value, a one-second
 * expiry, and a clone that reaches the same store. Keys carry System.nanoTime, so separate runs
 * against a shared server do not see each other's values.
 */
package com.beltelix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Needs a memcached server; MEMCACHED_SERVERS (host:port, comma separated) names it, as .ci/run sets it.
 */
public class MemCachedServiceTest {

	static String[] servers() {
		String servers = System.getenv("MEMCACHED_SERVERS");
		// Falls back to localhost:11211 when MEMCACHED_SERVERS is unset; the split gives one entry
		// per server.
		return (servers != null ? servers : "localhost:11211").split(",");
	}

	@Test
	public void valuesAreSetReadExpiredAndDeleted() throws Exception {
		MemCachedService service = new MemCachedService(servers());
		String key = "test-" + System.nanoTime();
		List<String> list = Arrays.asList("a", "b");

		assertTrue(service.setValue(key + "s", "text"));
		assertTrue(service.setValue(key + "o", list));
		assertTrue(service.setValue(key + "e", "short", 1));
		assertEquals("text", service.getValue(key + "s"));
		assertEquals(list, service.getValue(key + "o"));

		MemCachedService copy = service.clone();
		assertEquals("text", copy.getValue(key + "s"));
		assertTrue(copy.deleteValue(key + "s"));
		// A delete made through the clone is seen by the original, so both reach the same server.
		assertNull(service.getValue(key + "s"));

		// 2100 ms is past the one-second expiry of the "e" key, with some margin.
		Thread.sleep(2100);
		assertNull(service.getValue(key + "e"));
	}
}
