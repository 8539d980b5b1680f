/*
 * Stand-in for com.danga.MemCached.SockIOPool, the old memcached client's socket pool, which no
 * registry here serves. It holds only what MemCachedService calls and hands each call on to
 * com.whalin.MemCached.SockIOPool, the same client's successor, which talks to the servers.
 */
package com.danga.MemCached;

public class SockIOPool {

	static final SockIOPool INSTANCE = new SockIOPool();

	final com.whalin.MemCached.SockIOPool pool = com.whalin.MemCached.SockIOPool.getInstance();

	public static SockIOPool getInstance() {
		return INSTANCE;
	}

	public void setServers(String[] servers) {
		pool.setServers(servers);
	}

	public void initialize() {
		pool.initialize();
	}
}
