/*
 * Exercises SSLContextInitializer and KeyTrustManager with key pairs that the JDK keytool makes
 * under target/ssl. The first test runs a local HttpsServer that demands a client certificate and
 * answers with the peer's subject. It then writes a keytrust.properties that names the client key
 * store for that host and port, loads ssl-context.xml, and expects both Commons HttpClient and
 * HttpsURLConnection to present CN=caller. The last test builds a KeyTrustManager straight from
 * properties and checks which private key and which server alias it picks.
 */
package com.beltelix.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.beltelix.security.KeyTrustManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class SSLContextInitializerTest {

	static final File DIR = new File("target/ssl");
	static final String PASS = "changeit";

	@Test
	public void clientCertificateIsPresentedOverHttps() throws Exception {
		DIR.mkdirs();
		KeyStore server = keyPair("server", "CN=localhost", "SAN=dns:localhost,ip:127.0.0.1");
		KeyStore client = keyPair("client", "CN=caller", "KeyUsage=digitalSignature");
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		// Both certificates are self-signed, so the trust store holds each certificate itself: the
		// server uses it to accept the client, and the clients use it, through the default trust
		// store, to accept the server.
		trust.setCertificateEntry("server", server.getCertificate("server"));
		trust.setCertificateEntry("client", client.getCertificate("client"));
		File trustFile = new File(DIR, "trust.p12");
		try (OutputStream os = new FileOutputStream(trustFile)) {
			trust.store(os, PASS.toCharArray());
		}
		// the default trust that KeyTrustManager hands server certificates to
		System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(server, PASS.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(serverContext) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters sslParams = getSSLContext().getDefaultSSLParameters();
				// setNeedClientAuth(true) makes the handshake fail unless the client presents a
				// certificate, so a 200 answer shows that one was sent.
				sslParams.setNeedClientAuth(true);
				params.setSSLParameters(sslParams);
			}
		});
		https.createContext("/", exchange -> {
			byte[] body = ((HttpsExchange)exchange).getSSLSession().getPeerPrincipal().getName().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		https.start();
		try {
			// The server was bound to port 0, so the real port is read back and written into the
			// properties that are matched on host and port.
			int port = https.getAddress().getPort();
			Properties keyTrust = new Properties();
			keyTrust.setProperty("0.server.host", "127.0.0.1");
			keyTrust.setProperty("0.server.port", String.valueOf(port));
			keyTrust.setProperty("0.server.keystore", "file:target/ssl/client.p12");
			keyTrust.setProperty("0.server.keystore.storepass", PASS);
			keyTrust.setProperty("0.server.keystore.keypass", PASS);
			try (OutputStream os = new FileOutputStream(new File(DIR, "keytrust.properties"))) {
				keyTrust.store(os, null);
			}
			// The Spring context is closed at once, and the requests below still rely on the SSL
			// setup it made.
			new ClassPathXmlApplicationContext("ssl-context.xml").close();

			String url = "https://127.0.0.1:" + port + "/";
			GetMethod get = new GetMethod(url);
			// Two different HTTP clients are checked, so the setup has to reach the default path
			// of each of them, not just one.
			assertEquals(200, new HttpClient().executeMethod(get));
			assertEquals("CN=caller", get.getResponseBodyAsString());
			HttpsURLConnection connection = (HttpsURLConnection)new URL(url).openConnection();
			try (InputStream is = connection.getInputStream()) {
				assertEquals("CN=caller", new String(is.readAllBytes(), "UTF-8"));
			}
		} finally {
			// Stopping in finally releases the server even when an assertion fails.
			https.stop(0);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void initializeNeedsPropertiesOrFile() throws Exception {
		// With neither properties nor a file configured, initialize is expected to throw
		// IllegalArgumentException.
		new SSLContextInitializer().initialize();
	}

	@Test
	public void keyFilesAreReadWholeAndServerCertificateFitsTheLocalAddress() throws Exception {
		DIR.mkdirs();
		KeyStore service = keyPair("service", "CN=localhost", "SAN=ip:127.0.0.1");
		PrivateKey key = (PrivateKey)service.getKey("service", PASS.toCharArray());
		// The private key is written in its standard encoding and the certificate in DER, and the
		// keyfile and certfile entries below point at these two files.
		Files.write(new File(DIR, "service.key").toPath(), key.getEncoded());
		Files.write(new File(DIR, "service.crt").toPath(), service.getCertificate("service").getEncoded());
		// Two loopback listeners give two distinct ports, so the alias chosen for an accepted
		// socket can be told apart by its port.
		try (ServerSocket first = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				ServerSocket second = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Properties config = new Properties();
			for (String entry : new String[] {"0.service", "1.service", "0.server"}) {
				config.setProperty(entry + ".host", "127.0.0.1");
				config.setProperty(entry + ".certfile", "target/ssl/service.crt");
				config.setProperty(entry + ".keyfile", "target/ssl/service.key");
			}
			config.setProperty("0.service.port", String.valueOf(first.getLocalPort()));
			config.setProperty("1.service.port", String.valueOf(second.getLocalPort()));
			// like a network stream, it reports only what has arrived as available
			KeyTrustManager keytrust = new KeyTrustManager(name -> {
				byte[] bytes = Files.readAllBytes(Paths.get(name));
				// SequenceInputStream reports available() only for its current stream, so the
				// first call sees 1 byte; the keys below compare equal only if each file is read
				// to its end.
				return new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 1), new ByteArrayInputStream(bytes, 1, bytes.length - 1));
			}, config);
			// A client alias on port 443, which no entry sets, is still expected to give the key,
			// as is the server alias on the first port.
			assertEquals(key, keytrust.getPrivateKey("client://127.0.0.1:443"));
			assertEquals(key, keytrust.getPrivateKey("server://127.0.0.1:" + first.getLocalPort()));
			assertEquals("server://127.0.0.1:" + first.getLocalPort(), keytrust.chooseServerAlias("RSA", null, accepted(first)));
			assertEquals("server://127.0.0.1:" + second.getLocalPort(), keytrust.chooseServerAlias("RSA", null, accepted(second)));
			// The configured key is RSA, so asking for an EC key type is expected to give no
			// alias.
			assertNull(keytrust.chooseServerAlias("EC", null, accepted(first)));
		}
	}

	/**
	 * Opens a plain client connection so accept returns at once, then wraps the accepted socket as
	 * a server-mode SSLSocket without starting a handshake; the socket is only passed as the
	 * context for chooseServerAlias.
	 */
	static SSLSocket accepted(ServerSocket listener) throws Exception {
		new Socket(listener.getInetAddress(), listener.getLocalPort());
		return (SSLSocket)SSLContext.getDefault().getSocketFactory().createSocket(listener.accept(), null, true);
	}

	/**
	 * Runs keytool from the running JDK to make a fresh RSA key pair in alias.p12, deleting any
	 * old file first because keytool refuses an alias that already exists; a non-zero exit fails
	 * the test, and the store and key share PASS.
	 */
	static KeyStore keyPair(String alias, String dname, String extension) throws Exception {
		File file = new File(DIR, alias + ".p12");
		file.delete();
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-alias", alias,
				"-dname", dname, "-ext", extension, "-validity", "2", "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
		assertEquals(0, process.waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream is = new FileInputStream(file)) {
			keyStore.load(is, PASS.toCharArray());
		}
		return keyStore;
	}
}
