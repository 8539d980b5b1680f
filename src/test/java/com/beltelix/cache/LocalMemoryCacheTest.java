/*
 * Checks LocalMemoryCache with one instance per test, started before and stopped after each test.
 * It covers replacing a key, expiry after a time to live, and eviction when the cache is full.
 * Sizes are measured in units of one stored entry, read back from getCurrentCacheSize, so no byte
 * count per entry is assumed.
 */
package com.beltelix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LocalMemoryCacheTest {

	LocalMemoryCache cache = new LocalMemoryCache();

	@Before
	public void start() throws Exception {
		cache.initialize();
	}

	@After
	public void stop() throws Exception {
		cache.terminate();
	}

	@Test
	public void keepsReplacesAndExpiresValues() throws Exception {
		cache.setObject("kept", "one");
		long unit = cache.getCurrentCacheSize();
		cache.setObject("kept", "two");
		cache.setObject("short", "tmp", 100);
		assertEquals("two", cache.getObject("kept"));
		assertEquals("tmp", cache.getObject("short"));
		// Setting "kept" a second time replaces its value without adding a unit, so the two keys
		// count as two units.
		assertEquals(2 * unit, cache.getCurrentCacheSize());

		// Waiting 1500 ms is well past the 100 ms time to live of "short", while "kept" has no
		// time limit given.
		Thread.sleep(1500);
		assertNull(cache.getObject("short"));
		assertEquals(unit, cache.getCurrentCacheSize());
		assertEquals("two", cache.getObject("kept"));
	}

	@Test
	public void evictsEarliestExpiringWhenFull() {
		cache.setObject("late", "v1", 60000);
		long unit = cache.getCurrentCacheSize();
		// The limit now holds exactly two such entries, so the third set must evict one; "early",
		// due in 30 s, expires soonest and is the one expected to be gone.
		cache.setMaxCacheSize(2 * unit);
		cache.setObject("early", "v2", 30000);
		cache.setObject("new", "v3", 90000);
		assertNull(cache.getObject("early"));
		assertEquals("v1", cache.getObject("late"));
		assertEquals("v3", cache.getObject("new"));
		assertEquals(2 * unit, cache.getCurrentCacheSize());
	}
}
