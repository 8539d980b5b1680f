/*
 * Memcached client wrapper whose instances all share one static socket pool. The public
 * constructor sets the pool's servers and initializes it; get, set and delete pass straight to a
 * per-instance client.
 */
package com.beltelix.services;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;

import java.util.Date;

/**
 * memcached客户端
 */
public class MemCachedService implements Cloneable {
	
	/**
	 * 3600 seconds, one hour.
	 */
	private static final int DEFAULT_EXPIREDSECONDS = 3600;
	
	static SockIOPool pool = SockIOPool.getInstance();
	
	String[] memCachedServers;
	
	private MemCachedClient mcc = new MemCachedClient();

	/**
	 * 受保护的构造函数，供clone使用
	 */
	protected MemCachedService() {
		
	}
	
	public MemCachedService(String[] servers) {
		
		memCachedServers = servers;
    	pool.setServers(memCachedServers);
    	pool.initialize();
		
	}
	public Boolean setValue(String key, Object value)
	{
		return setValue(key, value, DEFAULT_EXPIREDSECONDS);
	}
	
	public Boolean setValue(String key, Object value, int expiredSeconds)
	{
		// Seconds become milliseconds, e.g. 3600 gives a Date of 3600000.
		return mcc.set(key, value, new Date(expiredSeconds*1000));
	}
	
	public Object getValue(String key)
	{
		return mcc.get(key);
	}
	
	public Boolean deleteValue(String key)
	{
		return mcc.delete(key);
	}

	@Override
	public MemCachedService clone() {
		// Uses the no-argument constructor so the shared pool is not set up again; the copy gets a
		// fresh client of its own.
		MemCachedService newMemCached = new MemCachedService();
		newMemCached.memCachedServers = this.memCachedServers;
		return newMemCached;
	}
	
	

}
