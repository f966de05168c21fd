/*
 * Answers hostname checks: a null hostname or a null session is rejected, and any other pair gets
 * whatever the platform's default HTTPS verifier decides.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {
	@Override
    public final boolean verify(String s, SSLSession sslSession) {
        if (s == null || sslSession == null) {
            return false;
        }
        // Delegates to the platform's standard hostname check.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
