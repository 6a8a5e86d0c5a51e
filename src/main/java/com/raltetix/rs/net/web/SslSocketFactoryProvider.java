package com.raltetix.rs.net.web;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for https requests sent without the OCSP check: TLS with the platform's trusted
 * certificates.
 */
public class SslSocketFactoryProvider {

	public SSLSocketFactory getSocketFactory() throws GeneralSecurityException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, null, null);
		return sslContext.getSocketFactory();
	}
}
