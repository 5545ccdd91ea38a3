package tw.com.velrenia.data;

/**
 * Profile of the signed-in account: {"gid", "goose":{"fullname","username"}, "showPhotoUrl"}.
 */
public class ProfileSummaryData {
  public String gid;
  public Goose goose;
  public String showPhotoUrl;

  public static class Goose {
    public String fullname;
    public String username;
  }
}
