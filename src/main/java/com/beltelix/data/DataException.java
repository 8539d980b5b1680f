package com.beltelix.data;

public class DataException extends Exception {

	/**
	 * Constructor for DataException.
	 * @param msg the detail message
	 * @param cause the root cause
	 */
	public DataException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
