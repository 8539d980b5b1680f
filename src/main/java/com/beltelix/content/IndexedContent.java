/*
 * Adds to MIME content a lazily created map of named indices, each holding one key value and the
 * content target it points to.
 */
package com.beltelix.content;

import java.util.Hashtable;
import java.util.Map;

/**
 * The IndexedContent can be indexed by a key-value pair
 */
public abstract class IndexedContent extends MimeContent {

	public void setIndexedValue(String key, String keyValue, String targetValue){
		Index index = null;
		if (this.keyedIndices == null){
			this.keyedIndices = new Hashtable<String, Index>();
		}
		// A new key gets a fresh Index named after it, and an existing one is updated in place, so
		// each key keeps only its latest key value and target.
		if (!this.keyedIndices.containsKey(key)){
			index = new Index();
			index.setKeyName(key);
		} else {
			index = this.keyedIndices.get(key);
		}
		
		index.setKeyValue(keyValue);
		index.setContentTarget(targetValue);
		
		// Needed to store a new Index; for an existing one it changes nothing.
		this.keyedIndices.put(key, index);
	}
	
	Map<String, Index> keyedIndices = null;
	
	public Map<String, Index> getKeyedIndices(){
		return this.keyedIndices;
	}
	
	public boolean hasKeyedIndices(){
		return null != this.keyedIndices && this.keyedIndices.size() > 0;
	}
	
	public static class Index {
		
		public String getContentTarget() {
			return contentTarget;
		}

		public void setContentTarget(String contentTarget) {
			this.contentTarget = contentTarget;
		}

		public String getKeyName() {
			return keyName;
		}

		public void setKeyName(String keyName) {
			this.keyName = keyName;
		}

		public String getKeyValue() {
			return keyValue;
		}

		public void setKeyValue(String keyValue) {
			this.keyValue = keyValue;
		}

		String keyName;		
		String keyValue;
		String contentTarget;
	}
}
