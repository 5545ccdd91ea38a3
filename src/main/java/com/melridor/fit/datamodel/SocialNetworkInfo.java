package com.melridor.fit.datamodel;

/**
 * One social account bound to the cloud account, as GET v20151123/socialnetwork/ lists it (read with Gson):
 * the provider id ("4" QQ, "42" WeChat), the user id there, its access token and the bind status.
 */
public class SocialNetworkInfo {
	private String id;
	private String userID;
	private String accessToken;
	private String status;

	public String getId() {
		return id;
	}

	public String getUserID() {
		return userID;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getStatus() {
		return status;
	}
}
