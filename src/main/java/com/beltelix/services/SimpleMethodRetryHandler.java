/*
 * HttpClient retry rule that resends a request only when no response came back or the request was
 * never sent, up to a set count.
 */
package com.beltelix.services;

import java.io.IOException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.NoHttpResponseException;

/**
 * 简单的HTTP方法重试策略
 */
public class SimpleMethodRetryHandler implements HttpMethodRetryHandler {

	int maxRetry = 0;
	
	public SimpleMethodRetryHandler(int retryCount) {
		this.maxRetry = retryCount;
	}
	
	public boolean retryMethod(HttpMethod method, IOException exception,
			int executionCount) {
		// executionCount counts tries so far, so a count of 3 allows three tries in all and 0
		// allows no retry.
		if (executionCount >= maxRetry) {
            // Do not retry if over max retry count
            return false;
        }
        if (exception instanceof NoHttpResponseException) {
            return true;
        }
        // The request never reached the server, so resending cannot repeat it.
        if (!method.isRequestSent()) {
            return true;
        }
        // otherwise do not retry
        return false;
	}

}
