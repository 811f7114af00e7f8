/*
 * Builds a shared SSLContext and hostname verifier whose certificate checks go to the platform's
 * default X509 trust manager. Static initializers run in the order they are written. The platform
 * manager is looked up first and the delegating trustManager is created next. The static block
 * then initializes sslContext with that manager and takes the default HTTPS hostname verifier.
 */
package app.network.request;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslTrust {
    public static SSLContext sslContext;
    public static HostnameVerifier hostnameVerifier;
    private static final X509TrustManager platformTrustManager = findPlatformTrustManager();
    // Checks certificates against the CAs trusted by the platform
    public static X509TrustManager trustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Without a platform manager every chain is rejected, not accepted.
            if (platformTrustManager == null) {
                throw new CertificateException("No platform trust manager");
            }
            platformTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (platformTrustManager == null) {
                throw new CertificateException("No platform trust manager");
            }
            platformTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Reports no issuers when no platform manager was found.
            return platformTrustManager == null ? new X509Certificate[0] : platformTrustManager.getAcceptedIssuers();
        }
    };

    static {
        try {
            // If getInstance fails, sslContext stays null. If init fails, it is set but not
            // initialized. In both cases only a stack trace is printed.
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CAs.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        // Returns null when the factory offers no X509 manager or lookup throws.
        return null;
    }
}
