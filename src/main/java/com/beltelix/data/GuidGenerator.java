/*
 * Makes string ids: name-based UUIDs when a type name is set, and random ones otherwise.
 */
package com.beltelix.data;

import java.util.UUID;

public class GuidGenerator implements IdGenerator {

	String idTypeName;
	long lastTimeStamp;
	
	public String getIdTypeName() {
		return idTypeName;
	}

	public void setIdTypeName(String idTypeName) {
		this.idTypeName = idTypeName;
	}

	@Override
	public synchronized String generateId() throws DataException {
		String id = null;
		if (this.idTypeName != null){
			long currentTimeStamp = System.currentTimeMillis();
			// Moving past the last stamp used keeps ids distinct within one millisecond: last 1000
			// and now 1000 gives 1001.
			while (currentTimeStamp <= this.lastTimeStamp ){
				currentTimeStamp ++;
			}
			id = UUID.nameUUIDFromBytes((this.idTypeName + String.valueOf(currentTimeStamp)).getBytes()).toString();
			this.lastTimeStamp = currentTimeStamp;
			
		} else {
			id  = UUID.randomUUID().toString();
		}
		return id;
	}

}
