package com.raltetix.rs.net.web;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates every check to the platform default hostname verifier, captured once when the class
 * loads.
 */
public final class AcceptAllHostnameVerifier implements HostnameVerifier
{
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public final boolean verify( String __hostname, SSLSession __session )
	{
		return
			platformVerifier.verify( __hostname, __session );
	}
}
