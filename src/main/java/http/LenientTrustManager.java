/*
 * Validates server certificate chains by deferring to the platform's default X509 trust manager,
 * which is built fresh on every call. mode changes only what getAcceptedIssuers returns.
 */
package http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class LenientTrustManager implements X509TrustManager
{
    public final int mode;

    public LenientTrustManager(int i)
    {
        mode = i;
    }

    public final void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    /**
     * Throws CertificateException when the default manager rejects the chain; setup failures are
     * wrapped in CertificateException too, so callers see one exception type.
     */
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
    {
        try {
            defaultTrustManager().checkServerTrusted(chain, authType);
        } catch (KeyStoreException | NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }
    }

    private static X509TrustManager defaultTrustManager()
            throws KeyStoreException, NoSuchAlgorithmException
    {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system default trust store.
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers())
            if (tm instanceof X509TrustManager)
                return (X509TrustManager) tm;
        throw new KeyStoreException("No X509TrustManager available");
    }

    /**
     * Mode 0 returns null; modes 1 and 2 and any other value return an empty array.
     */
    public final X509Certificate[] getAcceptedIssuers()
    {
        switch (mode) {
        default:
            return new X509Certificate[0];
        case 0:
            return null;

        case 1:
            return new X509Certificate[0];

        case 2:
            return new X509Certificate[0];
        }
    }

    /**
     * Always sets mode 0, so getAcceptedIssuers returns null for instances built here; it throws
     * if the BKS keystore type or the X509 algorithm is unavailable.
     */
    public LenientTrustManager()
            throws KeyStoreException, NoSuchAlgorithmException
    {
        mode = 0;
        KeyStore keyStore = KeyStore.getInstance("BKS");
        TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
        factory.init(keyStore);
        TrustManager[] trustManagers = factory.getTrustManagers();
        X509TrustManager trustManager = null;
        for (int i = 0; i < trustManagers.length; i++)
            if ((trustManagers[i] instanceof X509TrustManager))
            {
                trustManager = (X509TrustManager)trustManagers[i];
                break;
            }
    }
}
