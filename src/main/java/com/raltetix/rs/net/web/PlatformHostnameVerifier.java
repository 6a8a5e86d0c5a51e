/*
 * Hands every hostname check to the default HttpsURLConnection verifier, which is captured once
 * when the class loads, so later changes to that default are not seen.
 */
package com.raltetix.rs.net.web;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PlatformHostnameVerifier implements HostnameVerifier
{
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public final boolean verify( String hostname, SSLSession session )
	{
		return
			platformVerifier.verify( hostname, session );
	}
}
