package com.beltelix.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KeyTrustManager implements X509KeyManager, X509TrustManager, HostnameVerifier {
    protected static Log LOG = LogFactory.getLog(KeyTrustManager.class); 
    
    /**
     * Captured when this class is initialized, which happens before SSLContextInitializer installs
     * an instance as the default verifier, so verify() reaches the previous default rather than
     * itself.
     */
    static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    
    Properties properties=null;
    InputStreamFactory isfactory=null;
    X509TrustManager defaultTrustManager=null;

    Hashtable<String, ClientCertificateEntry> clientCerts = new Hashtable<String, ClientCertificateEntry>();    
    Hashtable<String, ServerCertificateEntry> serverCerts = new Hashtable<String, ServerCertificateEntry>();
    static final String CLIENT_PROTOCOL = "client://";
    static final String SERVER_PROTOCOL = "server://";

    public KeyTrustManager(InputStreamFactory isf, Properties config) throws Exception {
    	isfactory = isf;
    	properties = config;
    	defaultTrustManager = loadDefaultTrustManager();
    	readServerCertificates();
        readClientCertificates();
    }

    private static X509TrustManager loadDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new NoSuchAlgorithmException("No X509TrustManager available");
    }

    InputStream getInputStream(String resource) throws IOException {
    	if (isfactory!=null) {
    		return isfactory.getInputStream(resource);
    	} else {
        	if (resource.startsWith("res://")) {
        		return KeyTrustManager.class.getResourceAsStream(resource.substring(6));
        	} else {
        		return new FileInputStream(resource);
        	}
    	}
    }
    
    void readServerCertificates() 
    throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, InvalidKeySpecException {
        clientCerts.clear();
        for (int nEntryIndex = 0; properties.containsKey(nEntryIndex+".service.host") == true; nEntryIndex++) {
            ServerCertificateEntry entry = new ServerCertificateEntry();
            String strHost = properties.getProperty(nEntryIndex+".service.host", "127.0.0.1");
            entry.setHost(strHost);
            // The port defaults to 443; a non-numeric value throws NumberFormatException and
            // aborts the constructor.
            int intPort = Integer.parseInt(properties.getProperty(nEntryIndex+".service.port", "443"));
            entry.setPort(intPort);
            
            X509Certificate cert = null;
            PrivateKey key = null;
            if (properties.containsKey(nEntryIndex+".service.keystore") == true) {
            	InputStream isKeyStore = null;
            	try {
	            	String ksfile = properties.getProperty(nEntryIndex+".service.keystore");
	            	isKeyStore = getInputStream(ksfile);
	            	// The keystore type defaults to PKCS12, and both the store and key passwords
	            	// default to empty.
	            	String ksType = properties.getProperty(nEntryIndex+".service.keystore.type", "PKCS12");
	                KeyStore ks = KeyStore.getInstance(ksType);
	                String passphrase = properties.getProperty(nEntryIndex+".service.keystore.storepass", "");
	                ks.load(isKeyStore, passphrase.toCharArray());
	                String strAlias = properties.getProperty(nEntryIndex+".service.keystore.alias", "");
	                // With no alias configured, the first alias the keystore enumerates is used;
	                // with an empty keystore the alias stays "" and the certificate and key come
	                // back null, which the check below catches.
	                if (strAlias.equals("")) {
	                	Enumeration<String> enumAliases = ks.aliases();
	                	if (enumAliases.hasMoreElements() == true) {
	                		strAlias = enumAliases.nextElement();
	                	}
	                }
	                cert = (X509Certificate)ks.getCertificate(strAlias);
	                String keypass = properties.getProperty(nEntryIndex+".service.keystore.keypass", "");
	                // getKey returns null when the alias holds only a certificate, which also ends
	                // in the check below.
	                key = (PrivateKey)ks.getKey(strAlias, keypass.toCharArray());
            	} finally {
            		if (isKeyStore!=null) {
            			isKeyStore.close();
            			isKeyStore = null;
            		}
            	}
            } else {
            	InputStream isCert = null;
            	InputStream isKey = null;
            	try {
            		// Without a keystore, certfile holds an X.509 certificate and keyfile the raw
            		// PKCS#8 DER bytes of an RSA key; a PEM text key or a non-RSA key makes
            		// generatePrivate throw InvalidKeySpecException.
            		String certfile = properties.getProperty(nEntryIndex+".service.certfile");
            		isCert = getInputStream(certfile);
            		cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(isCert);

            		String keyfile = properties.getProperty(nEntryIndex+".service.keyfile");
            		isKey = getInputStream(keyfile);
            		byte [] abytKey = isKey.readAllBytes();
            		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(abytKey));
            	} finally {
            		if (isCert!=null) {
            			isCert.close();
            			isCert = null;
            		}
            		if (isKey!=null) {
            			isKey.close();
            			isKey = null;
            		}
            	}
            }
            // An entry missing either part aborts the whole constructor, and the message carries
            // the entry index.
            if (cert == null || key == null) {
                throw new NullPointerException("Failed to load private key or certificate "+nEntryIndex);
            }
            entry.setCertificate(cert);
            entry.setPrivateKey(key);
            LOG.debug("Server certificate "+strHost+":"+intPort);
            // A later entry with the same host and port replaces an earlier one.
            serverCerts.put(strHost+":"+intPort, entry);
        }
    }
    
    void readClientCertificates() 
    throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, InvalidKeySpecException {
        clientCerts.clear();
        // Same numbering, defaults and sources as readServerCertificates, under "server" keys;
        // these pairs are presented as client certificates to the remote host and port listed.
        for (int nEntryIndex = 0; properties.containsKey(nEntryIndex+".server.host") == true; nEntryIndex++) {
            ClientCertificateEntry entry = new ClientCertificateEntry();
            String strHost = properties.getProperty(nEntryIndex+".server.host", "127.0.0.1");
            entry.setHost(strHost);
            int intPort = Integer.parseInt(properties.getProperty(nEntryIndex+".server.port", "443"));
            entry.setPort(intPort);

            X509Certificate cert = null;
            PrivateKey key = null;
            if (properties.containsKey(nEntryIndex+".server.keystore") == true) {
            	InputStream isKeyStore = null;
            	try {
	            	String ksfile = properties.getProperty(nEntryIndex+".server.keystore");
	            	isKeyStore = getInputStream(ksfile);
	            	String ksType = properties.getProperty(nEntryIndex+".server.keystore.type", "PKCS12");
	                KeyStore ks = KeyStore.getInstance(ksType);
	                String passphrase = properties.getProperty(nEntryIndex+".server.keystore.storepass", "");
	                ks.load(isKeyStore, passphrase.toCharArray());
	                String strAlias = properties.getProperty(nEntryIndex+".server.keystore.alias", "");
	                if (strAlias.equals("")) {
	                	Enumeration<String> enumAliases = ks.aliases();
	                	if (enumAliases.hasMoreElements() == true) {
	                		strAlias = enumAliases.nextElement();
	                	}
	                }
	                cert = (X509Certificate)ks.getCertificate(strAlias);
	                String keypass = properties.getProperty(nEntryIndex+".server.keystore.keypass", "");
	                key = (PrivateKey)ks.getKey(strAlias, keypass.toCharArray());
            	} finally {
            		if (isKeyStore!=null) {
            			isKeyStore.close();
            			isKeyStore = null;
            		}
            	}
            } else {
            	InputStream isCert = null;
            	InputStream isKey = null;
            	try {
            		String certfile = properties.getProperty(nEntryIndex+".server.certfile");
            		isCert = getInputStream(certfile);
            		cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(isCert);

            		String keyfile = properties.getProperty(nEntryIndex+".server.keyfile");
            		isKey = getInputStream(keyfile);
            		byte [] abytKey = isKey.readAllBytes();
            		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(abytKey));
            	} finally {
            		if (isCert!=null) {
            			isCert.close();
            			isCert = null;
            		}
            		if (isKey!=null) {
            			isKey.close();
            			isKey = null;
            		}
            	}
            }
            if (cert == null || key == null) {
                throw new NullPointerException("Failed to load private key or certificate "+nEntryIndex);
            }
            entry.setCertificate(cert);
            entry.setPrivateKey(key);

            LOG.debug("Client certificate "+strHost+":"+intPort);
            // Stored under the remote endpoint's key, which chooseClientAlias rebuilds from the
            // connected socket.
            clientCerts.put(strHost+":"+intPort, entry);
        }
    }
    
    @Override
    public boolean verify(String aHostName, SSLSession session) {
        if (LOG.isTraceEnabled() == true)
            LOG.trace("verify "+aHostName+" session: "+session);
        // Delegates to the verifier captured at class initialization.
        return DEFAULT_HOSTNAME_VERIFIER.verify(aHostName, session);
    }

    @Override
    public String[] getClientAliases(String aKeyType, Principal[] someIssuers) {
        if (LOG.isTraceEnabled() == true) 
            LOG.trace("getClientAliases "+aKeyType+" issuers: "+someIssuers);
        // Lists no aliases; the choose methods below are what select a key.
        return new String[0];
    }

    @Override
    public String chooseClientAlias(String[] someKeyTypes, Principal[] someIssuers, Socket aSocket) {
        if (LOG.isTraceEnabled() == true) 
            LOG.trace("chooseClientAlias "+someKeyTypes+" principal "+someIssuers+" socket address: "+aSocket.getLocalAddress());
        int port = aSocket.getPort();
        String hostname = aSocket.getInetAddress().getCanonicalHostName();
        if (hostname == null || clientCerts.containsKey(hostname+":"+port) == false)
            hostname = aSocket.getInetAddress().getHostName();
        if (hostname == null || clientCerts.containsKey(hostname+":"+port) == false)
            hostname = aSocket.getInetAddress().getHostAddress();
        // An alias is returned even when no entry matched; getCertificateChain then returns an
        // empty array and getPrivateKey null for it.
        return CLIENT_PROTOCOL+hostname+":"+port;
    }

    @Override
    public String[] getServerAliases(String aKeyType, Principal[] someIssuers) {
        if (LOG.isTraceEnabled() == true) 
            LOG.trace("getServerAliases "+aKeyType+" issuers: "+someIssuers);
        return new String[0];
    }

    @Override
    public String chooseServerAlias(String aKeyType, Principal[] someIssuers, Socket aSocket) {
        // The socket is cast to SSLSocket, so this expects the TLS socket that JSSE passes for an
        // incoming connection.
        SSLSocket sslSock = (SSLSocket)aSocket;
        if (LOG.isTraceEnabled() == true)
            LOG.trace("chooseServerAlias "+aKeyType+" localAddress "+sslSock.getLocalAddress().getHostName());
        InetAddress local = sslSock.getLocalAddress();
        // Uses the local address and port the connection arrived on, because server entries
        // describe this process's own listening endpoints.
        int port = sslSock.getLocalPort();
        for (Map.Entry<String, ServerCertificateEntry> entry : serverCerts.entrySet()) {
        	if (entry.getValue().getPrivateKey().getAlgorithm().equals(aKeyType)
        			&& (entry.getKey().equals(local.getHostAddress()+":"+port) || entry.getKey().equals(local.getHostName()+":"+port))) {
        		return SERVER_PROTOCOL+entry.getKey();
        	}
        }
        // Returning null means this manager offers no server key for that key type.
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String anAlias) {
        if (LOG.isTraceEnabled() == true)
            LOG.trace("getCertificateChain "+anAlias);
    	// The prefix set by the choose methods selects the table; the rest of the alias is the
    	// "host:port" key.
    	if (anAlias.startsWith(CLIENT_PROTOCOL)) {
            anAlias = anAlias.substring(CLIENT_PROTOCOL.length());
            if (clientCerts.containsKey(anAlias) == true) {
                ClientCertificateEntry entry = clientCerts.get(anAlias);
                // Returns only the one configured certificate, without intermediate certificates.
                X509Certificate [] ax509certs = {entry.getCertificate()};
                return ax509certs;
            }
            LOG.debug("No certificate for client "+anAlias);
    	} else if (anAlias.startsWith(SERVER_PROTOCOL)) {
            anAlias = anAlias.substring(SERVER_PROTOCOL.length());
            if (serverCerts.containsKey(anAlias) == true) {
                ServerCertificateEntry entry = serverCerts.get(anAlias);
                X509Certificate [] ax509certs = {entry.getCertificate()};
                return ax509certs;
            }
            LOG.debug("No certificate for server "+anAlias);
    	}
        // Returns an empty array for an unknown prefix or host.
        return new X509Certificate[0];
    }

    @Override
    public PrivateKey getPrivateKey(String anAlias) {
        if (LOG.isTraceEnabled() == true)
            LOG.trace("getPrivateKey "+anAlias);
    	if (anAlias.startsWith(CLIENT_PROTOCOL)) {
            anAlias = anAlias.substring(CLIENT_PROTOCOL.length());
            if (clientCerts.containsKey(anAlias) == true) {
                ClientCertificateEntry entry = clientCerts.get(anAlias);
                return entry.getPrivateKey();
            }
            LOG.debug("No private key for client "+anAlias);
    	} else if (anAlias.startsWith(SERVER_PROTOCOL)) {
            anAlias = anAlias.substring(SERVER_PROTOCOL.length());
            if (serverCerts.containsKey(anAlias) == true) {
                ServerCertificateEntry entry = serverCerts.get(anAlias);
                return entry.getPrivateKey();
            }
            LOG.debug("No private key for server "+anAlias);
    	}

    	// Returns null for an unknown prefix or host.
    	return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] aChain, String aType) throws CertificateException {
        if (LOG.isTraceEnabled() == true)
            LOG.trace("checkClientTrusted "+aType+" chain "+aChain);
        // Both client and server chains are checked only against the default trust manager loaded
        // in the constructor; the certificates configured here are not added to it.
        defaultTrustManager.checkClientTrusted(aChain, aType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] aChain, String aType) throws CertificateException {
        if (LOG.isTraceEnabled() == true)
            LOG.trace("checkServerTrusted "+aType+" chain "+aChain);
        defaultTrustManager.checkServerTrusted(aChain, aType);
   }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (LOG.isTraceEnabled() == true)
            LOG.trace("getAcceptedIssuers");
        // The issuers reported come from the default trust store as well.
        return defaultTrustManager.getAcceptedIssuers();
    }
}
