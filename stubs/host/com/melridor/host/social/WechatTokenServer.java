// Stand-in for WeChat's OAuth token exchange (https://api.weixin.qq.com/sns/oauth2/access_token), which the app
// reaches through the server_config setting wechat_token_url. It holds the authorization codes WeChat handed out on
// the phone (issueCode, for the WeChat SDK stand-in to answer a sign-in with) and exchanges each code once, with
// grant_type authorization_code, for a new access token and the user's openid; a wrong or used code, or another
// grant, gets WeChat's error answer.
package com.melridor.host.social;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WechatTokenServer {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, String> openidByCode = new HashMap<>();
    private final Map<String, String> tokenByOpenid = new HashMap<>();
    private final FormServer server;

    private WechatTokenServer() throws IOException {
        server = new FormServer("/sns/oauth2/access_token", this::exchange);
    }

    /** Starts the service on a free port of localhost. */
    public static WechatTokenServer start() throws IOException {
        return new WechatTokenServer();
    }

    /** The address the app's setting wechat_token_url takes. */
    public String getUrl() {
        return server.url();
    }

    public void stop() {
        server.stop();
    }

    /** A new authorization code of the user with that openid, as WeChat hands it to the app after consent. */
    public synchronized String issueCode(String openid) {
        String code = random();
        openidByCode.put(code, openid);
        return code;
    }

    /** The access token last given out for the openid, or null. */
    public synchronized String tokenOf(String openid) {
        return tokenByOpenid.get(openid);
    }

    private synchronized String exchange(Map<String, String> form) {
        try {
            String openid = openidByCode.remove(String.valueOf(form.get("code")));
            if (openid == null || !"authorization_code".equals(form.get("grant_type"))
                    || form.get("appid") == null || form.get("secret") == null) {
                return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString();
            }
            String token = random();
            tokenByOpenid.put(openid, token);
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("refresh_token", random()).put("openid", openid).put("scope", "snsapi_userinfo").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
