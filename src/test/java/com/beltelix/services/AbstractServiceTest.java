/*
 * Runs EchoService, an AbstractService subclass written the way a caller would write one, against
 * a local HTTP server that plays a SOAP endpoint. Each call builds an EchoStub, attaches it before
 * use, detaches it in finally and maps any failure through generateServiceException. The request
 * path picks the answer: /echo returns the request text, /fault returns a 500 SOAP fault, and
 * /slow replies after two seconds. The tests expect the answer to come back through a shared
 * connection manager, and expect SOAP11Exception for the fault, ServerBusyException for the slow
 * reply and UnavailabilityException for a refused port.
 */
package com.beltelix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AbstractServiceTest {

	static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

	static HttpServer server;
	static String base;

	/** A caller's generated Axis2 stub, cut down to one operation. */
	static class EchoStub extends Stub {
		EchoStub(String endpoint) throws AxisFault {
			_serviceClient = new ServiceClient();
			_serviceClient.getOptions().setTo(new EndpointReference(endpoint));
		}

		String echo(String text) throws AxisFault {
			OMFactory factory = OMAbstractFactory.getOMFactory();
			OMElement request = factory.createOMElement("echo", factory.createOMNamespace("urn:echo", "e"));
			request.setText(text);
			// sendReceive gives the first element of the reply body, here r:reply, whose text is
			// the echoed string.
			return _serviceClient.sendReceive(request).getText();
		}
	}

	/** A caller's web-service client, as the library expects it to be written. */
	static class EchoService extends AbstractService {
		EchoService() {
			super(500);
		}

		String echo(String endpoint, String text) throws ServiceException {
			EchoStub stub = null;
			try {
				stub = new EchoStub(endpoint);
				// attachStub runs before the call and detachStub runs in finally, so the stub is
				// detached on success and on failure alike; stub stays null if its constructor
				// throws, hence the null check.
				attachStub(stub);
				return stub.echo(text);
			} catch (Exception ex) {
				throw generateServiceException(ex);
			} finally {
				if (stub != null) {
					detachStub(stub);
				}
			}
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The regex keeps only the text inside e:echo, so the reply carries the request text
			// back; (?s) lets the dot match across line breaks.
			String body = "<r:reply xmlns:r=\"urn:echo\">" + request.replaceAll("(?s).*<e:echo[^>]*>(.*)</e:echo>.*", "$1")
					+ "</r:reply>";
			int status = 200;
			// /fault answers with HTTP 500 and a SOAP 1.1 fault whose faultstring is the message
			// the test expects.
			if (path.equals("/fault")) {
				status = 500;
				body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>no credit</faultstring></soapenv:Fault>";
			} else if (path.equals("/slow")) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {
					// An interrupted sleep makes the handler return without answering.
					return;
				}
			}
			byte[] bytes = String.format(ENVELOPE, body).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		});
		// A cached thread pool keeps a slow request from holding up the next one; without an
		// executor the server runs every handler on one thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void answerComesBackThroughSharedHttpClient() throws Exception {
		EchoService service = new EchoService();
		MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
		service.setHttpConnectionManager(manager);
		assertEquals("hello", service.echo(base + "/echo", "hello"));
		// One pooled connection after the call shows that the request went through the given
		// manager and that its connection was released back to it.
		assertEquals(1, manager.getConnectionsInPool());
		manager.shutdown();
	}

	@Test
	public void failuresAreMapped() throws Exception {
		EchoService service = new EchoService();
		try {
			service.echo(base + "/fault", "x");
			fail("fault not raised");
		} catch (SOAP11Exception ex) {
			assertEquals("no credit", ex.getMessage());
		}
		try {
			service.echo(base + "/slow", "x");
			fail("time-out not raised");
		} catch (ServerBusyException expected) {
		}
		int closed;
		// A port that was bound and closed again has no listener, so the call is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		try {
			service.echo("http://127.0.0.1:" + closed + "/echo", "x");
			fail("closed port answered");
		} catch (UnavailabilityException expected) {
		}
	}
}
