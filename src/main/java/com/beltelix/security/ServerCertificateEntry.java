package com.beltelix.security;

/**
 * The certificate and private key that KeyTrustManager presents, as a server, on host:port;
 * it holds the same members as a ClientCertificateEntry
 */
public class ServerCertificateEntry extends ClientCertificateEntry {
}
