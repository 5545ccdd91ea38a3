// Part of the host for the start and the tests: an account on the cloud stand-in as another phone would have left it
// (registered, then members and records sent through the fit API), so that a log-in in the app finds data to
// download.
package com.melridor.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudAccount {

    public final String gid;
    private final String baseUrl;
    private final String cookie;

    private CloudAccount(String baseUrl, String gid, String cookie) {
        this.baseUrl = baseUrl;
        this.gid = gid;
        this.cookie = cookie;
    }

    /** Registers the e-mail and password on the stand-in at baseUrl and logs in. */
    public static CloudAccount register(String baseUrl, String email, String password) throws IOException {
        return register(baseUrl, email, password, "");
    }

    /** The same, with the account's full name (the name the profile provider gives). */
    public static CloudAccount register(String baseUrl, String email, String password, String fullname)
            throws IOException {
        String credentials = "{\"email\":" + JSONObject.quote(email) + ",\"password\":" + JSONObject.quote(password);
        read(send("POST", baseUrl + "/v20151123/aaa/register", null, credentials + ",\"fullname\":"
                + JSONObject.quote(fullname) + "}"));
        HttpURLConnection c = send("POST", baseUrl + "/v20151123/aaa/login", null, credentials + "}");
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        try {
            return new CloudAccount(baseUrl, new JSONObject(read(c)).getString("gid"), cookie);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Adds a member with a weight taken an hour ago; returns the member's id. */
    public String addMember(String name, String heightCm, String weightKg) throws IOException {
        try {
            String memberId = new JSONObject(send("POST", "20140704/fit/" + gid + "/members", "{\"inputData\":{\"name\":"
                    + JSONObject.quote(name) + ",\"birthday\":\"1985-04-12 00:00:00\",\"height\":\"" + heightCm
                    + "\",\"weight\":\"" + weightKg + "\",\"gender\":\"female\",\"isPregnant\":\"0\"}}"))
                    .getJSONObject("returnData").getString("memberID");
            send("POST", "20140704/fit/" + gid + "/weightData", "{\"inputData\":[{\"timestamp\":\"" + hoursAgo(1)
                    + "\",\"timezone\":\"+00:00\",\"memberID\":\"" + memberId + "\",\"weight\":\"" + weightKg
                    + "\",\"inputSource\":\"manual\",\"mood\":\"great\"}]}");
            return memberId;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Sends a JSON body (none for a GET: null) to a fit API path (relative, as the app's CloudClient sends it). */
    public String send(String method, String path, String json) throws IOException {
        HttpURLConnection c = send(method, baseUrl + "/" + path, cookie, json);
        if (c.getResponseCode() != 200) {
            throw new IOException(path + ": HTTP " + c.getResponseCode());
        }
        return read(c);
    }

    /**
     * The time the hours ago, in the app's time format and this machine's zone; a minute past midnight when that falls
     * on the day before, so that the record is today's at any hour of a run.
     */
    public static String hoursAgo(int hours) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 1);
        midnight.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(Math.max(System.currentTimeMillis() - hours * 3600000L, midnight.getTimeInMillis())));
    }

    private static HttpURLConnection send(String method, String url, String cookie, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }
}
