/*
 * Wraps the platform default X509 trust manager. A client or server chain is recorded only after
 * that default check accepts it. getAcceptedIssuers then reports every certificate recorded so
 * far.
 */
package jp.ralnovio.abook.abv.bl.websocket;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Validates certificate chains with the platform's default trust manager and records their certificates as accepted issuers.
 */
public class CheatTrustManager implements X509TrustManager {

    /**
     * Grows by every certificate of each accepted chain, keeping duplicates, and is never cleared,
     * so repeated handshakes with one server add its chain again each time.
     */
    private ArrayList<X509Certificate> issuersList = new ArrayList<X509Certificate>();

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The default check runs first; if it throws, the exception propagates and nothing from
        // this chain is recorded.
        defaultTrustManager().checkClientTrusted(chain, authType);
        if(chain != null) {
            for (int i = 0; i < chain.length; i++) {
                issuersList.add(chain[i]);
            }
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(chain, authType);
        if(chain != null) {
            for (int i = 0; i < chain.length; i++) {
                issuersList.add(chain[i]);
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns a new array holding the current contents, so later additions do not change an
        // array already handed out.
        return issuersList.toArray(new X509Certificate[]{});
    }

    /**
     * Builds a fresh factory on each call; init with a null KeyStore makes it use the platform's
     * default trust store.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wraps factory lookup and initialisation failures so callers only see
            // CertificateException.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

}
