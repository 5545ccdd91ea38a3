package tw.com.velrenia.net;

/**
 * A download that cannot go on (bad reply, unusable destination, too many redirects).
 */
public class HttpDownloadException extends Exception {

  public HttpDownloadException(String message) {
    super(message);
  }
}
