/*
 * Exception for a SOAP fault, keeping its code, reason and detail apart so callers can read each
 * one.
 */
package com.beltelix.services;

/**
 * 标准SOAP协议错误
 */
public class SOAP11Exception extends ServiceException {
	
	private static final long serialVersionUID = 20080924140900001L;
	
	String faultCode;
	String faultString;
	String detail;
	
	public SOAP11Exception(String faultcode, String faultstring, String detail) {
		// E.g. code "Server", reason "Boom" and detail "x" give the message "Server Boom" followed
		// by a new line and "x".
		super((faultcode!=null ? faultcode+" " : "") +
			  (faultstring!=null ? faultstring : "") +
			  (detail!=null ? "\n"+detail : ""));
		faultCode = faultcode;
		faultString = faultstring;
		this.detail = detail;
	}
	
	public SOAP11Exception(String message, Throwable ex) {
		super(message, ex);
	}

	public String getFaultCode() {
		return faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	public String getMessage() {
		// Prefers the reason, then detail, then code; objects from the two-argument constructor
		// have all three null and fall to the stored message.
		if(faultString != null) {
			return faultString;
		}else if(detail != null) {
			return detail;
		}else if(faultCode != null) {
			return faultCode;
		}
		return super.getMessage();
	}

}
