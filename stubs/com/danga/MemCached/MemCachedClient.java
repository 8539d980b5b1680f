/*
 * Stand-in for com.danga.MemCached.MemCachedClient, the old memcached client, which no registry
 * here serves. It holds only what MemCachedService calls and hands each call on to
 * com.whalin.MemCached.MemCachedClient, the same client's successor, on the default SockIOPool.
 */
package com.danga.MemCached;

import java.util.Date;

public class MemCachedClient {

	final com.whalin.MemCached.MemCachedClient client = new com.whalin.MemCached.MemCachedClient();

	public boolean set(String key, Object value, Date expiry) {
		return client.set(key, value, expiry);
	}

	public Object get(String key) {
		return client.get(key);
	}

	public boolean delete(String key) {
		return client.delete(key);
	}
}
