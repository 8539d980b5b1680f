/*
 * Subclass of ServiceException, so any handler catching ServiceException also catches this.
 */
package com.beltelix.services;

/**
 * 调用服务超时，服务端忙，未能在规定时间内响应
 */
public class ServerBusyException extends ServiceException {
	
	private static final long serialVersionUID = 20080924141500001L;

	public ServerBusyException(String message, Throwable cause) {
		super(message, cause);
	}

}
