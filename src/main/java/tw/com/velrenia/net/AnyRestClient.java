/*
 * Sends one blocking HTTP request per call and keeps its outcome in fields for later reading.
 * Callers run initialize first, because joinUrl needs the base URL, and may set a timeout and
 * sticky headers. Every get, post or put funnels into request, and the getters then read the
 * stored result. Only one result is held, so each request overwrites the previous one.
 */
package tw.com.velrenia.net;

import android.content.Context;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Synchronous HTTP client with a base URL and sticky request headers. Each request replaces the
 * stored status, response headers and body; error bodies are kept as well.
 */
public class AnyRestClient {

  private String _baseUrl;
  /**
   * 0 leaves both connect and read timeouts at HttpURLConnection's "wait indefinitely".
   */
  private int _timeoutMillis = 0;
  /**
   * Keeps headers in insertion order; a name replaced through addHeader moves to the end.
   */
  private final Map<String, String> _headers = new LinkedHashMap<String, String>();

  private int _httpStatusCode;
  private Map<String, List<String>> _headerFields = Collections.emptyMap();
  private byte[] _body;

  public AnyRestClient(Context context) throws KeyManagementException, NoSuchAlgorithmException {
  }

  /**
   * @param baseUrl base every request path is joined to with exactly one '/'
   */
  public void initialize(String baseUrl) throws MalformedURLException {
    // Built only to validate: a malformed base throws and the previous base stays.
    new URL(baseUrl);
    _baseUrl = baseUrl;
  }

  public void SetTimeout(int seconds) {
    // For example, 30 becomes 30000 ms, used for both the connect and the read timeout.
    _timeoutMillis = seconds * 1000;
  }

  /**
   * Sets a header sent with every later request; a header of the same name (any case) is replaced.
   */
  public void addHeader(String name, String value) {
    for (String key : _headers.keySet()) {
      // Names differing only in case count as one, so "content-type" replaces "Content-Type"; the
      // break stops iterating the key set once it has been modified.
      if (key.equalsIgnoreCase(name)) {
        _headers.remove(key);
        break;
      }
    }
    _headers.put(name, value);
  }

  public void get(String path) throws IOException {
    request("GET", path, null, null);
  }

  public void post(String path, String body) throws IOException {
    request("POST", path, "application/x-www-form-urlencoded; charset=UTF-8", body);
  }

  public void post(String path, JSONObject body) throws IOException {
    post(path, body.toString());
  }

  public void postJSON(String path, String json) throws IOException {
    request("POST", path, "application/json; charset=UTF-8", json);
  }

  public void postJSON(String path, Object json) throws IOException {
    postJSON(path, String.valueOf(json));
  }

  public void putJSON(String path, String json) throws IOException {
    request("PUT", path, "application/json; charset=UTF-8", json);
  }

  public int getHttpStatusCode() {
    return _httpStatusCode;
  }

  public String getBody() {
    // Decoded as UTF-8 whatever charset the response declares; null before any request or after
    // one that threw.
    return _body == null ? null : new String(_body, StandardCharsets.UTF_8);
  }

  /**
   * @throws IOException for an error status (400 and above), as HttpURLConnection does
   */
  public InputStream getInputStream() throws IOException {
    // Error bodies are stored too, so this check keeps them from being read as a success.
    if (_httpStatusCode >= 400) {
      throw new IOException("HTTP status " + _httpStatusCode);
    }
    return new ByteArrayInputStream(_body == null ? new byte[0] : _body);
  }

  public Map<String, List<String>> getHeaderFields() {
    return _headerFields;
  }

  public <T> T getDeserializedObject(Class<T> c) {
    // Gson returns null for a null body.
    return new Gson().fromJson(getBody(), c);
  }

  /**
   * Hook for subclasses to set up the connection (TLS) before it is opened.
   */
  protected void prepare(HttpURLConnection connection) {
  }

  private String joinUrl(String path) {
    String base = _baseUrl;
    while (base.endsWith("/")) {
      base = base.substring(0, base.length() - 1);
    }
    while (path.startsWith("/")) {
      path = path.substring(1);
    }
    return base + "/" + path;
  }

  private void request(String method, String path, String contentType, String body) throws IOException {
    // Cleared first so a request that throws leaves no stale result behind.
    _httpStatusCode = 0;
    _headerFields = Collections.emptyMap();
    _body = null;
    HttpURLConnection connection = (HttpURLConnection) new URL(joinUrl(path)).openConnection();
    try {
      // Runs before any other setting, so a subclass can set up TLS before the connection opens.
      prepare(connection);
      connection.setRequestMethod(method);
      connection.setConnectTimeout(_timeoutMillis);
      connection.setReadTimeout(_timeoutMillis);
      connection.setUseCaches(false);
      for (Map.Entry<String, String> header : _headers.entrySet()) {
        // Headers with a null value stay in the map but are not sent.
        if (header.getValue() != null) {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      if (body != null) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        connection.setDoOutput(true);
        // Set after the sticky headers, so it overrides a Content-Type added through addHeader.
        connection.setRequestProperty("Content-Type", contentType);
        // Sends Content-Length; the length counts UTF-8 bytes, not characters.
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = connection.getOutputStream();
        try {
          out.write(bytes);
        } finally {
          out.close();
        }
      }
      int status = connection.getResponseCode();
      // getInputStream throws for 400 and above, so error bodies come from getErrorStream, which
      // can be null.
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      if (in != null) {
        try {
          byte[] chunk = new byte[4096];
          int n;
          while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
          }
        } finally {
          in.close();
        }
      }
      // Stored only after the body is fully read, so a failure partway leaves the cleared values.
      _httpStatusCode = status;
      _headerFields = connection.getHeaderFields();
      _body = buffer.toByteArray();
    } finally {
      connection.disconnect();
    }
  }
}
