/*
 * Base class for Axis2 web service clients, holding a call timeout and an optional shared HTTP
 * connection manager. A subclass calls attachStub before using a stub and detachStub after the
 * call. Failures go through generateServiceException, which turns them into ServiceException
 * types. setHttpConnectionManager must run before attachStub for the shared manager to be used.
 */
package com.beltelix.services;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * webservice客户端的抽象基类
 */
public abstract class AbstractService {
	
	HttpConnectionManager httpConnManager;
	long timeoutMillis;
	
	protected AbstractService(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}
	
	public void setHttpConnectionManager(HttpConnectionManager httpConnManager) {
		this.httpConnManager = httpConnManager;
	}
	
	/**
	 * 初始化axis2 stub
	 * 进行客户端超时时间和重试次数配置
	 */
	protected void attachStub(Stub stub) {
		ServiceClient client = stub._getServiceClient();
		
		// Applies the timeout given to the constructor to every call made through this stub.
		client.getOptions().setTimeOutInMilliSeconds(this.timeoutMillis);
		
		//发生异常时不重试
		HttpMethodParams methodParams = new HttpMethodParams();
		// Zero retries, and no resending of a request already sent, so a failed call surfaces at
		// once instead of being repeated.
		DefaultHttpMethodRetryHandler retryHandler = new DefaultHttpMethodRetryHandler(0, false);
		methodParams.setParameter(HttpMethodParams.RETRY_HANDLER, retryHandler);
		client.getOptions().setProperty(HTTPConstants.HTTP_METHOD_PARAMS, methodParams);
		
		// With a manager set, each attach wraps it in a new HttpClient and caches it on the stub,
		// so connections come from the shared pool.
		if(httpConnManager != null) {
			client.getOptions().setProperty(HTTPConstants.REUSE_HTTP_CLIENT, "true");
			client.getOptions().setProperty(HTTPConstants.CACHED_HTTP_CLIENT, new HttpClient(httpConnManager));
		}
	}
	
	protected void detachStub(Stub stub) {
		ServiceClient client = stub._getServiceClient();
		if(httpConnManager != null) {
			// Clears the cached client so the stub no longer points at the shared manager after
			// the call.
			client.getOptions().setProperty(HTTPConstants.CACHED_HTTP_CLIENT, null);
		}
		// A cleanup failure is printed and swallowed, so detachStub never throws to the caller.
		try {
			client.cleanupTransport();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * 分析错误信息，并尝试转换为更具体的异常类型
	 */
	protected ServiceException generateServiceException(Throwable ex) {
		ServiceException exThrow = null;
		if(ex instanceof AxisFault) {
			AxisFault ax = (AxisFault)ex;
			
			//判断原始异常
			String faultcode = null;
			if(ax.getFaultCodeElement() != null && ax.getFaultCodeElement().getValue() != null) {
				faultcode = ax.getFaultCodeElement().getValue().getText();
			}
			String faultstring = null;
			if(ax.getFaultReasonElement() != null) {
				faultstring = ax.getFaultReasonElement().getText();
			}
			String faultdetail = null;
			if(ax.getFaultDetailElement() != null) {
				faultdetail = ax.getFaultDetailElement().getText();
			}
			
			// Any fault code, reason or detail means the server sent a SOAP fault, so it wins over
			// transport causes.
			if (faultcode != null || faultstring != null || faultdetail != null) {//SOAP1.1或1.2标准返回
				exThrow = new SOAP11Exception(faultcode, faultstring, faultdetail);
			}else if(ax.getCause() != null) {
				Throwable exCause = ax.getCause();
				// Refused connections and connect timeouts mean the service could not be reached;
				// a socket read timeout means it was reached but did not answer in time.
				if((exCause instanceof ConnectException) ||
						(exCause instanceof ConnectTimeoutException)) {
					exThrow = new UnavailabilityException(exCause.getMessage(), exCause);
				}else if(exCause instanceof SocketTimeoutException) {
					exThrow = new ServerBusyException(exCause.getMessage(), exCause);
				}
			}
			
			//若原始异常无法确定具体异常类型，则使用通用异常处理
			if(exThrow == null) {
				// Message falls back from reason to message to toString; the cause is the fault's
				// own cause when it has one, else the fault itself.
				exThrow = new ServiceException(ax.getReason()!=null ? ax.getReason() :
										(ex.getMessage()!=null ? ex.getMessage() : ex.toString()),
										ex.getCause()!=null ? ex.getCause() : ex);
			}
		}else if(ex instanceof RemoteException) {
			RemoteException re = (RemoteException)ex;
			// The message comes from the RemoteException's detail throwable.
			exThrow = new ServiceException(re.detail.getMessage(), ex);
		}else if(ex instanceof ServiceException) {
			//内部异常抛出
			exThrow = (ServiceException)ex;
		}else {
			//未知异常处理
			exThrow = new ServiceException("Unknown exception: " + ex.toString(), ex);
		}
		
		return exThrow;
	}

}
