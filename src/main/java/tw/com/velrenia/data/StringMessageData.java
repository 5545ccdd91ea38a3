package tw.com.velrenia.data;

/**
 * Server reply that carries a message, e.g. {"message":"..."} of a refused request.
 */
public class StringMessageData {
  public String message;
}
