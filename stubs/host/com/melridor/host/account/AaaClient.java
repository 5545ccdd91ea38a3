// Part of the stand-in for the account service (AccountManager type com.goyourlife.wsfms): its calls to the account
// (AAA) paths of the cloud stand-in, on the base the app's ServerConfig holds for the account server.
package com.melridor.host.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.appconfig.server.ServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class AaaClient {

    static final String LOGIN = "/v20151123/aaa/login";
    static final String REGISTER = "/v20151123/aaa/register";
    static final String SOCIAL_LOGIN = "/v20151123/aaa/loginViaSocialNetwork";
    static final String PROFILE = "/v20151123/aaa/profile";
    /** User data of a social account: the loginViaSocialNetwork body it signs in with again. */
    static final String KEY_SOCIAL = "social";

    final int status;
    final String body;
    /** "SID=..." of the reply's Set-Cookie, the account's auth token; null without one. */
    final String cookie;

    private AaaClient(HttpURLConnection c) throws IOException {
        status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String setCookie = c.getHeaderField("Set-Cookie");
        cookie = setCookie == null ? null : setCookie.split(";")[0].trim();
        c.disconnect();
    }

    /** POSTs the JSON body (GET when it is null) with the cookie, if any. */
    static AaaClient call(Context context, String path, String json, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.getAccountServerUrl(context) + path)
                .openConnection();
        c.setConnectTimeout(20000);
        c.setReadTimeout(20000);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (json != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new AaaClient(c);
    }

    /** Signs the account in again with what it was added with: e-mail and password, or its social sign-in. */
    static AaaClient login(Context context, Account account) throws IOException {
        AccountManager am = AccountManager.get(context);
        String social = am.getUserData(account, KEY_SOCIAL);
        if (social != null) {
            return call(context, SOCIAL_LOGIN, social, null);
        }
        try {
            return call(context, LOGIN, new JSONObject().put("email", account.name)
                    .put("password", am.getPassword(account)).toString(), null);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The server's {"message"} of a refused call. */
    String message() {
        try {
            return new JSONObject(body).optString("message", "HTTP " + status);
        } catch (JSONException e) {
            return "HTTP " + status;
        }
    }
}
