package tw.com.velrenia.data;

/**
 * QQ sign-in: the service's user id and access token, the service provider id and the gid.
 */
public class QQPropertiesData {
  public String serviceUID;
  public String serviceAccessToken;
  public String serviceProviderID;
  public String gid;
}
