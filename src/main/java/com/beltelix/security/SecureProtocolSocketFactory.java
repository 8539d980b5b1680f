/*
 * Plugs an SSLContext into commons-httpclient as the "https" socket factory. register() swaps it
 * in globally with default port 443. Each createSocket variant opens a TLS socket from the context
 * and turns on HTTPS endpoint identification, so the handshake checks the certificate against the
 * host name. The five-argument form first connects a plain socket with a connect timeout, then
 * layers TLS on it.
 */
package com.beltelix.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

public class SecureProtocolSocketFactory implements ProtocolSocketFactory
{
	final static int DEFAULT_CONNECTION_TIMEOUT = 10000; // 10 sec
	SSLContext sslcontext;

	public SecureProtocolSocketFactory(SSLContext sc)
	{
		sslcontext = sc;
	}
	
	public void register()
	{
		// Unregistering first replaces any existing "https" registration rather than leaving the
		// old one.
		Protocol.unregisterProtocol("https");
		Protocol.registerProtocol("https", new Protocol("https", this, 443));
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException
	{
		// Connects through the context's socket factory with no explicit connect timeout.
		return enableHostnameVerification(sslcontext.getSocketFactory().createSocket(host, port));
	}

	private static Socket enableHostnameVerification(Socket socket)
	{
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			SSLParameters sslParams = sslSocket.getSSLParameters();
			// "HTTPS" makes JSSE check the server certificate's names against the host given when
			// the socket was created and fail the handshake on a mismatch.
			sslParams.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(sslParams);
		}
		return socket;
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) 
			throws IOException, UnknownHostException
	{
		// Passing null params means the default 10-second connect timeout applies.
		return createSocket(host, port, localAddress, localPort, null);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, 
			HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException
	{
		InetSocketAddress socketAddress = new InetSocketAddress(host, port);
		Socket socket = new Socket();
		// The socket is bound to the local address only when one is given; localPort 0 picks any
		// free port.
		if (localAddress != null)
			socket.bind(new InetSocketAddress(localAddress, localPort));
		
		// The timeout is in milliseconds; with no params, or params lacking CONNECTION_TIMEOUT, it
		// is 10000.
		int socketTimeout = params != null
				? params.getIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT)
				: DEFAULT_CONNECTION_TIMEOUT;
		socket.connect(socketAddress, socketTimeout);
		
		// autoClose true means closing the TLS socket also closes the plain socket beneath it;
		// passing host gives the endpoint check the name to verify.
		socket = enableHostnameVerification(sslcontext.getSocketFactory().createSocket(socket, host, port, true));
		
		return socket;
	}
}
