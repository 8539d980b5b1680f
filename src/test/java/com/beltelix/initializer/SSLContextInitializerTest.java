package com.beltelix.initializer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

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
			int port = https.getAddress().getPort();
			Properties keyTrust = new Properties();
			keyTrust.setProperty("0.server.host", "localhost");
			keyTrust.setProperty("0.server.port", String.valueOf(port));
			keyTrust.setProperty("0.server.keystore", "file:target/ssl/client.p12");
			keyTrust.setProperty("0.server.keystore.storepass", PASS);
			keyTrust.setProperty("0.server.keystore.keypass", PASS);
			try (OutputStream os = new FileOutputStream(new File(DIR, "keytrust.properties"))) {
				keyTrust.store(os, null);
			}
			new ClassPathXmlApplicationContext("ssl-context.xml").close();

			String url = "https://localhost:" + port + "/";
			GetMethod get = new GetMethod(url);
			assertEquals(200, new HttpClient().executeMethod(get));
			assertEquals("CN=caller", get.getResponseBodyAsString());
			HttpsURLConnection connection = (HttpsURLConnection)new URL(url).openConnection();
			try (InputStream is = connection.getInputStream()) {
				assertEquals("CN=caller", new String(is.readAllBytes(), "UTF-8"));
			}
		} finally {
			https.stop(0);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void initializeNeedsPropertiesOrFile() throws Exception {
		new SSLContextInitializer().initialize();
	}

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
