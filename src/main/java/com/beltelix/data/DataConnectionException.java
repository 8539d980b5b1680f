package com.beltelix.data;

/**
 * A DataException whose root cause was a ConnectException.
 */
public class DataConnectionException extends DataException {
	
	public DataConnectionException() {
		this(null, null);
	}
	
	public DataConnectionException(String msg) {
		this(msg, null);
	}

	/**
	 * Constructor for DataConnectionException.
	 * @param msg the detail message
	 * @param cause the root cause
	 */
	public DataConnectionException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
