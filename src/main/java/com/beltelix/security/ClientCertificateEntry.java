/*
 * Mutable holder pairing an X.509 certificate and its private key with a host and port. Only the
 * certificate and key have getters, so same-package code reads host and port directly.
 */
package com.beltelix.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The certificate and private key that KeyTrustManager presents to the server at host:port
 */
public class ClientCertificateEntry {

	/**
	 * Package-private so same-package code can read these without getters.
	 */
	String host;
	int port;
	X509Certificate certificate;
	PrivateKey privateKey;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}
}
