/*
 * Signals a call that could not reach the service; generateServiceException raises it for refused
 * connections and connect timeouts.
 */
package com.beltelix.services;

/**
 * 调用服务失败，服务不可用，可能是由于网络错误或者服务端进程停止响应
 */
public class UnavailabilityException extends ServiceException {
	
	private static final long serialVersionUID = 20080924141400001L;

	public UnavailabilityException(String message) {
		super(message);
	}
	
	public UnavailabilityException(String message, Throwable cause) {
		super(message, cause);
	}

}
