/*
 * Builds one SSL context from key and trust settings and installs it for the whole process.
 * initialize() first picks a Properties source: an injected Properties object wins over a file
 * name, and a file is read through the injected InputStreamFactory. It hands those properties to
 * KeyTrustManager and uses that one object as key manager, trust manager and hostname verifier.
 * The setters must be called before initialize(). The result is global, replacing the
 * HttpsURLConnection defaults and the commons-httpclient "https" protocol.
 */
package com.beltelix.initializer;

import com.beltelix.security.InputStreamFactory;
import com.beltelix.security.KeyTrustManager;
import com.beltelix.security.SecureProtocolSocketFactory;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSLContextInitializer {
    static final Log LOG = LogFactory.getLog(SSLContextInitializer.class);
    
    String keyTrustPropertiesFile = null;
    Properties keyTrustProperties = null;
	InputStreamFactory inputStreamFactory = null;
	
	public void setKeyTrustProperties(Properties props) {
		keyTrustProperties = props;
	}
	
	public void setKeyTrustPropertiesFile(String filename) {
		keyTrustPropertiesFile = filename;
	}

	public void setInputStreamFactory(InputStreamFactory isf) {
		inputStreamFactory = isf;
	}
	
	void initialize() throws Exception {
		LOG.info("Initializing SSL configuration . . .");
		InputStream is = null;
		
		Properties properties = null;
		if (keyTrustProperties != null) {
			properties = keyTrustProperties;
		} else if (keyTrustPropertiesFile != null) {
			// A file name alone cannot be opened without a factory, so this fails before any I/O
			// is attempted.
			if (inputStreamFactory==null) throw new IllegalArgumentException("inputStreamFactory is not set");
			try {
				is = inputStreamFactory.getInputStream(keyTrustPropertiesFile);
				properties = new Properties();
				properties.load(is);
			} finally {
				// Closing in finally releases the stream even when load() throws on malformed
				// input.
				if (is != null) {
					is.close();
					is = null;
				}
			}
		} else {
			throw new IllegalArgumentException("Either keyTrustProperties or keyTrustProperties file must not be null!");
		}
		
		// inputStreamFactory may still be null here when properties were set directly;
		// KeyTrustManager then opens the files it names by itself.
		KeyTrustManager keytrust = new KeyTrustManager(inputStreamFactory, properties);
		
		SSLContext sc = SSLContext.getInstance("SSL");
		// init must run before getSocketFactory(), because both the HttpsURLConnection default and
		// SecureProtocolSocketFactory read the initialized context.
		sc.init(new X509KeyManager[]{keytrust}, 
				new TrustManager[]{keytrust}, new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier(keytrust);
		
		SecureProtocolSocketFactory spsf = new SecureProtocolSocketFactory(sc);
		spsf.register();
	}
}
