package tw.com.velrenia.net;

import android.content.Context;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * AnyRestClient that uses its own TLS socket factory with the platform's default certificate and host name checks.
 */
public class AnyRestClientWithoutSSL extends AnyRestClient {

  private final SSLSocketFactory _socketFactory;

  public AnyRestClientWithoutSSL(Context context) throws KeyManagementException, NoSuchAlgorithmException {
    super(context);
    final X509TrustManager defaultTrust = defaultTrustManager();
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, new TrustManager[] { new X509TrustManager() {
      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) {
      }

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrust.checkServerTrusted(chain, authType);
      }

      @Override
      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    } }, null);
    _socketFactory = sslContext.getSocketFactory();
  }

  private static X509TrustManager defaultTrustManager() throws KeyManagementException, NoSuchAlgorithmException {
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    try {
      tmf.init((KeyStore) null);
    } catch (KeyStoreException e) {
      throw new KeyManagementException(e);
    }
    for (TrustManager tm : tmf.getTrustManagers()) {
      if (tm instanceof X509TrustManager) {
        return (X509TrustManager) tm;
      }
    }
    throw new NoSuchAlgorithmException("No default X509TrustManager");
  }

  @Override
  protected void prepare(HttpURLConnection connection) {
    if (connection instanceof HttpsURLConnection) {
      HttpsURLConnection https = (HttpsURLConnection) connection;
      https.setSSLSocketFactory(_socketFactory);
      https.setHostnameVerifier(new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
          return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
      });
    }
  }
}
