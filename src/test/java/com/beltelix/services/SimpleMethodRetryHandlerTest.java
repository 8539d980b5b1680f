/*
 * Checks that SimpleMethodRetryHandler(3) makes Commons HttpClient open three connections to a
 * server that never answers before NoHttpResponseException reaches the caller.
 */
package com.beltelix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.junit.Test;

public class SimpleMethodRetryHandlerTest {

	@Test
	public void unansweredRequestIsTriedAsOftenAsAllowed() throws Exception {
		AtomicInteger accepted = new AtomicInteger();
		try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			// Each connection is accepted, counted, read up to its first byte and closed without a
			// reply, which HttpClient sees as no response; closing the server socket at the end of
			// the try makes accept throw, and that ends the thread.
			Thread silent = new Thread(() -> {
				try {
					while (true) {
						Socket socket = server.accept();
						accepted.incrementAndGet();
						socket.getInputStream().read();
						socket.close();
					}
				} catch (Exception closed) {
				}
			});
			silent.start();
			GetMethod get = new GetMethod("http://127.0.0.1:" + server.getLocalPort() + "/");
			get.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new SimpleMethodRetryHandler(3));
			try {
				new HttpClient().executeMethod(get);
				fail("a silent server answered");
			} catch (NoHttpResponseException expected) {
			}
		}
		// The count is read after the server socket is closed, and it must match the 3 given to
		// the handler.
		assertEquals(3, accepted.get());
	}
}
