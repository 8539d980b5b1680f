/*
 * Checked exception built from a message, optionally with a root cause.
 */
package com.beltelix.services;

/**
 * 服务调用失败
 */
public class ServiceException extends Exception {
	
	/**
	 * A fixed id keeps serialized instances readable while the class changes compatibly.
	 */
	private static final long serialVersionUID = 20080924140800001L;

	public ServiceException(String message) {
		super(message);
	}
	
	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
