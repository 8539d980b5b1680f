/*
 * Contract for producing string identifiers, failing with a DataException.
 */
package com.beltelix.data;

public interface IdGenerator {
	public String generateId() throws DataException;
}
