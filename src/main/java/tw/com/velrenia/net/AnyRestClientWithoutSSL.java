package tw.com.velrenia.net;

import android.content.Context;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * AnyRestClient that uses its own TLS socket factory with the platform's default certificate and host name checks.
 */
public class AnyRestClientWithoutSSL extends AnyRestClient {

  private final SSLSocketFactory _socketFactory;

  public AnyRestClientWithoutSSL(Context context) throws KeyManagementException, NoSuchAlgorithmException {
    super(context);
    SSLContext sslContext = SSLContext.getInstance("TLS");
    // No trust managers given: the platform's default ones check the server's certificate.
    sslContext.init(null, null, null);
    _socketFactory = sslContext.getSocketFactory();
  }

  @Override
  protected void prepare(HttpURLConnection connection) {
    if (connection instanceof HttpsURLConnection) {
      HttpsURLConnection https = (HttpsURLConnection) connection;
      https.setSSLSocketFactory(_socketFactory);
      https.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
  }
}
