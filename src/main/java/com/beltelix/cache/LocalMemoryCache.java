package com.beltelix.cache;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides caching services
 * <br />
 * The software keeps a concurrent java.util.Hashtable of cache entries (CacheEntry)
 * and another list contains entries sorted by their expiration timestamp
 * <br />
 * After a fixed interval (1 sec) it scans the list and cleans up the hashtable
 * <br />
 *  
 */
public class LocalMemoryCache implements Runnable {

	final static Log LOG = LogFactory.getLog(LocalMemoryCache.class);
	
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes. The limit counts serialized sizes, not heap use.
	 */
	long maxCacheSize = 2 * 1024 * 1024;   // <- default 2 mb
	long currentCacheSize = 0;
	long defaultCacheMillis = 15 * 60 * 1000;
	List<CacheEntry> entries = null;
	Hashtable<String, CacheEntry> cache = null;
	Thread threadBG = null;
	
	Comparator<CacheEntry> expirationComparator = new CacheEntryComparator();
	
	/**
	 * cache data expiration period in milliseconds.
	 */
	public long getDefaultCacheMillis() {
		return defaultCacheMillis;
	}

	/**
	 * cache data expiration period in milliseconds.
	 */
	public void setDefaultCacheMillis(long defaultCacheMillis) {
		this.defaultCacheMillis = defaultCacheMillis;
	}
	
	/**
	 * the count of the bytes to store in the cache
	 */
	public long getCurrentCacheSize() {
		return currentCacheSize;
	}

	/**
	 * the maximum count of bytes used for storing values in the cache. 
	 */
	public long getMaxCacheSize() {
		return maxCacheSize;
	}

	/**
	 * the maximum count of bytes used for storing values in the cache. 
	 */
	public void setMaxCacheSize(long maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}

	/**
	 * Saves the value using the default caching period.
	 */
	public void setObject(String key, Object obj) {
		this.setObject(key, obj, this.defaultCacheMillis);
	}
	
	/**
	 * When this method returns, the value will be saved to the cache
	 * @param key the cache-key
	 * @param obj the value
	 * @param cacheMillis the caching period
	 */
	public void setObject(final String key, final Object obj, final long cacheMillis) {
		if (LOG.isTraceEnabled()){
			LOG.trace("setting Object value for key "+key);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			
			byte[] data = bos.toByteArray();
			
			bos.flush();
			
			// A value larger than the whole limit can never fit. The error is caught below and
			// only logged, so the call returns without storing anything.
			if (data.length > this.maxCacheSize){
				throw new OutOfMemoryError("Data is too large: "+data.length);
			}
			
			// Evicts from the head of entries, which holds the earliest expiration, whether or not
			// it has expired yet. It stops once the new data fits or the list is empty. This runs
			// before any old value under the same key is subtracted.
			if (this.currentCacheSize + data.length > this.maxCacheSize){
				synchronized(this.cache){
					while (this.currentCacheSize + data.length > this.maxCacheSize && this.entries.size() > 0){
						CacheEntry entry = this.entries.remove(0);
						this.cache.remove(entry.getKey());
						this.currentCacheSize -= entry.getDataSize();
					}
				}
			}
			
			synchronized(this.cache){
				if (this.cache.containsKey(key)){
					// Cache Entry exists
					// need to replace this entry...
					CacheEntry saved = this.cache.remove(key);
					
					// binarySearch returns some entry with an equal timestamp, not necessarily
					// this one. The loops below scan forward, then backward, through the run of
					// equal timestamps, matching by identity.
					int savedIndex = Collections.binarySearch(this.entries, saved, expirationComparator);
					
					if (savedIndex >= 0){
						// the saved index is found...
						// now lets search it between identical 
						// expiration timestamps
						int saveEntryIndex = -1;
						// search forward...
						for (int index = savedIndex; saveEntryIndex == -1 && index < this.entries.size(); index++){
							CacheEntry savedEntry = this.entries.get(index);
							if (saved == savedEntry){
								saveEntryIndex = index;
							} else if (savedEntry.getExpireTimestamp() != saved.getExpireTimestamp()){
								break;
							}
						}
						// search backward...
						for (int index = savedIndex - 1; index >= 0 && saveEntryIndex == -1; index --){
							CacheEntry savedEntry = this.entries.get(index);
							if (saved == savedEntry){
								saveEntryIndex = index;
							} else if (savedEntry.getExpireTimestamp() != saved.getExpireTimestamp()){
								break;
							}
						}
						
						// The old size is subtracted only when the old entry was located in the
						// list.
						if (saveEntryIndex != -1){
							// we successfully found our value ...
							this.entries.remove(saveEntryIndex);
							this.currentCacheSize -= saved.getDataSize();
						}
					}
					
				}
				// now we should save our value anyway
				CacheEntry entry = new CacheEntry(key, System.currentTimeMillis() + cacheMillis, obj, data.length);
				this.cache.put(key, entry);
				this.currentCacheSize += data.length;
				// A negative result is -(insertionPoint) - 1, so -3 becomes index 2. Either branch
				// keeps entries sorted by ascending expiration.
				int saveIndex = Collections.binarySearch(this.entries, entry, expirationComparator);
				if (saveIndex >= 0){
					this.entries.add(saveIndex, entry);
				} else { /* this is similar to saveIndex < 0 */
					saveIndex = -(saveIndex + 1);
					this.entries.add(saveIndex, entry);
				}
				
			}
			
		} catch (Throwable ex){
			LOG.error("Unexpected exception while trying to set value for key "+key, ex);
		}
		
		if (LOG.isTraceEnabled()){
			LOG.trace("setting Object value for key "+key + " completed");
		}
	}
	
	/**
	 * Returns null for a missing or expired key. Expired entries stay until forceCleanExpired
	 * removes them. The stored object itself is returned, not a serialized copy.
	 */
	public Object getObject(String key){
		CacheEntry entry = null;
		synchronized(this.cache){
			if (this.cache.containsKey(key)){
				entry = this.cache.get(key);
			}
		}
		if (entry != null){
			long current = System.currentTimeMillis();
			// Inclusive: a read at exactly the expire timestamp still returns the value.
			if (current <= entry.getExpireTimestamp()){
				return entry.getData();	
			}
			// the entry expired ...
		}
		
		return null;
	}
	
	/**
	 * Starts the background thread and waits while it wakes up
	 */
	public synchronized void initialize() throws Exception {
		
		if (LOG.isTraceEnabled()){
			LOG.trace("initializing ...");
		}
		
		if (this.cache != null)
		{
			throw new IllegalStateException("The cache is still running!");
		}
		
		this.threadBG = new Thread(this);
		this.threadBG.start();
		
		while (this.cache == null){
			Thread.sleep(10);
		}
		if (LOG.isDebugEnabled()){
			LOG.debug("initialized successfully ...");
		}
	}
	
	/**
	 * Stops the background thread and waits until its cleanup is done.  
	 */
	public void terminate() throws Exception {

		if (LOG.isDebugEnabled()){
			LOG.debug("terminating ...");
		}
		// Clearing threadBG makes run() leave its loop after the current sleep, up to about 1 s.
		// Its finally block then nulls cache, which ends the wait below.
		this.threadBG = null;
		while (this.cache != null)
		{
			Thread.sleep(10);
		}
		if (LOG.isDebugEnabled()){
			LOG.debug("terminated successfully ...");
		}
	}
	
	public void forceCleanExpired(){
		long current = System.currentTimeMillis();
		synchronized(this.cache){
			// Entries are sorted by expiration, so the first unexpired entry ends the sweep.
			while (this.entries.size() > 0){
				CacheEntry entry = this.entries.get(0);
				if (entry.getExpireTimestamp() <= current){
					this.entries.remove(0);
					this.cache.remove(entry.getKey());
					this.currentCacheSize -= entry.getDataSize();
				} else {
					break;
				}
			}			
		}
	}
	
	/**
	 * The Background Thread routine...
	 */
	@Override
	public void run() {
		
		// Creating the maps here means initialize() returns only once this thread is running.
		this.currentCacheSize = 0;
		this.entries = new LinkedList<CacheEntry>();
		this.cache = new Hashtable<String, CacheEntry>();
		
		try {
			while (this.threadBG != null){
				Thread.sleep(1000);
				
				forceCleanExpired();
				
			}
		}
		catch (Throwable ex){
			throw new RuntimeException("Unexpected exception ", ex);
		}
		finally {
			this.entries.clear();
			this.entries = null;
			this.cache.clear();
			this.cache = null;
		}	
	}
	
	/**
	 * Orders by ascending expiration. Explicit comparisons avoid the overflow of casting a long
	 * difference to int. Equal timestamps give 0, so callers must match entries by identity.
	 */
	static class CacheEntryComparator implements Comparator<CacheEntry> {

		@Override
		public int compare(CacheEntry o1, CacheEntry o2) {
			long e1 = o1.getExpireTimestamp();
			long e2 = o2.getExpireTimestamp();
			if (e1 > e2){
				return 1;
			} else if (e1 < e2){
				return -1;
			}
			return 0;
		}
		
	}
	
	/**
	 * dataSize is the serialized length, while data is the original object.
	 */
	static class CacheEntry {
		
		public CacheEntry(String key, long timestamp, Object data, long dataSize){
			this.key = key;
			this.expireTimestamp = timestamp;
			this.data = data;
			this.dataSize = dataSize;
		}
		
		public String getKey() {
			return key;
		}
		
		public long getExpireTimestamp() {
			return expireTimestamp;
		}
		
		public void setExpireTimestamp(long timestamp) {
			this.expireTimestamp = timestamp;
		}
		
		/**
		 * the entry timestamp
		 */
		long expireTimestamp;
		
		/**
		 * the entry data
		 */
		Object data;
		
		public Object getData() {
			return data;
		}
		
		public void setData(Object data) {
			this.data = data;
		}
		
		/**
		 * the string key
		 */
		String key;
		
		public long getDataSize() {
			return dataSize;
		}
		
		public void setDataSize(long dataSize) {
			this.dataSize = dataSize;
		}
		
		/**
		 * the data size
		 */
		long dataSize;
	}
}
