package tw.com.velrenia.data;

/**
 * Facebook sign-in: the Facebook user id and access token, the service provider id and the gid.
 */
public class FacebookPropertiesDatav20141007 {
  public String facebookID;
  public String facebookAccessToken;
  public String serviceProviderID;
  public String gid;
}
