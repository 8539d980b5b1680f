package com.googlecode.protobuf.socketrpc;

import com.google.protobuf.Service;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * An interface defining the contract for a RpcServer
 * 
 * 
 */
public interface SocketRpcServer {
	/**
	 * Register a service with the interface.
	 * 
	 * @param service
	 */
	void registerService(com.google.protobuf.Service service);

	/**
	 * Begin accepting and processing client RPC calls.
	 * 
	 * @param executor
	 *            The ExecutorService that will process the request
	 * @throws IOException
	 *             Exception thrown if the server cannot listen at the given
	 *             port.
	 */
	public void begin(ExecutorService executor) throws IOException;

	/**
	 * End accepting and processing client RPC calls.
	 */
	public void end();
}
