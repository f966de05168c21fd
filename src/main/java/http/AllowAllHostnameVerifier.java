/*
 * Verifies hostnames by delegating to HttpsURLConnection's default verifier; the owner and kind
 * arguments never affect the outcome.
 */
package http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier
{
	final Object owner;

	public AllowAllHostnameVerifier(Object owner, int kind)
	{
		this.owner = owner;
	}

	public final boolean verify(String s, SSLSession sslsession)
	{
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslsession);
	}
}
