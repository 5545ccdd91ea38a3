package com.melridor.host.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The cloud stand-in's rules that the sync, sign-in and update jobs rest on (notes/cloud.md §2). */
public class CloudServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CloudServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void weightsComeBackInTheRangeReadAfterARestartAndDeletesAlwaysSucceed() throws Exception {
        File state = folder.newFile("state.json");
        state.delete();
        server = CloudServer.start(0, state);
        String[] a = signUp("anna@example.com");
        String gid = a[1];
        String member = json(call("POST", "20140704/fit/" + gid + "/members", a[0],
                "{\"inputData\":{\"name\":\"Anna\",\"weight\":\"60.0\",\"height\":\"165.0\",\"gender\":\"female\","
                        + "\"isPregnant\":\"0\",\"birthday\":\"1990-01-01 00:00:00\"}}"))
                .getAsJsonObject("returnData").get("memberID").getAsString();
        String weight = "{\"inputData\":[{\"timestamp\":\"2015-06-15 08:00:00\",\"timezone\":\"+08:00\",\"memberID\":\""
                + member + "\",\"weight\":\"72.5\",\"inputSource\":\"scale100\",\"mood\":\"great\"}]}";
        assertEquals("200 {\"returnData\":[{\"memberID\":\"" + member + "\",\"timestamp\":\"2015-06-15 08:00:00\"}]}",
                call("POST", "20140704/fit/" + gid + "/weightData", a[0], weight));

        server.stop();
        server = CloudServer.start(0, state);
        String range = "20140704/fit/" + gid + "/weightData/2015-06-15+08%3A00%3A00/2015-06-16+08%3A00%3A00";
        assertEquals("200 {\"returnData\":[{\"memberID\":\"" + member + "\",\"timestamp\":\"2015-06-15 08:00:00\","
                + "\"timezone\":\"+08:00\",\"weight\":\"72.5\",\"inputSource\":\"scale100\",\"mood\":\"great\","
                + "\"comment\":\"\"}]}", call("GET", range, a[0], null));
        assertEquals("200 {\"returnData\":[]}", call("GET", "20140704/fit/" + gid
                + "/weightData/2015-06-15+08%3A00%3A01/2016-06-15+08%3A00%3A00", a[0], null));

        String successful = "200 {\"returnData\":{\"status\":\"successful\"}}";
        assertEquals(successful, call("POST", "20140704/fit/" + gid + "/deleteWeightData", a[0],
                weight.replace("08:00:00", "09:00:00")));
        assertEquals(successful, call("POST", "20140704/fit/" + gid + "/deleteWeightData", a[0], weight));
        assertEquals("200 {\"returnData\":[]}", call("GET", range, a[0], null));
    }

    @Test
    public void sessionsAreRefusedForAWrongPasswordAndAnotherAccountsGid() throws Exception {
        server = CloudServer.start(0, null);
        String[] a = signUp("anna@example.com");
        String[] b = signUp("bert@example.com");
        assertEquals(401, status(call("POST", "v20151123/aaa/login", null,
                "{\"email\":\"anna@example.com\",\"password\":\"not-the-password\"}")));
        assertEquals(401, status(call("GET", "20140704/fit/" + a[1] + "/members", null, null)));
        assertEquals(403, status(call("GET", "20140704/fit/" + a[1] + "/members", b[0], null)));
        assertEquals(200, status(call("GET", "20140704/fit/" + a[1] + "/members", a[0] + "; Path=/", null)));
    }

    @Test
    public void theUpdateCheckOffersOnlyANewerReleaseWhichDownloadsWithRange() throws Exception {
        server = CloudServer.start(0, null);
        assertEquals(200, status(call("PUT", "admin/release?versionCode=5&name=MelriDor_Fit.apk", null,
                "0123456789")));
        String newer = json(call("GET", "app/CheckMelriDorFitAppVersion?version=4&lang=zh_TW", null, null))
                .get("url").getAsString();
        assertEquals("200 {}", call("GET", "app/CheckMelriDorFitAppVersion?version=5&lang=zh_TW", null, null));

        HttpURLConnection c = (HttpURLConnection) new URL(newer).openConnection();
        c.setRequestProperty("Range", "bytes=6-");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 6-9/10", c.getHeaderField("Content-Range"));
        try (InputStream in = c.getInputStream()) {
            assertEquals("6789", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
        c = (HttpURLConnection) new URL(newer).openConnection();
        c.setRequestProperty("Range", "bytes=10-");
        assertEquals(416, c.getResponseCode());
    }

    /** Registers and logs in: {cookie, gid}. */
    private String[] signUp(String email) throws Exception {
        String credentials = "{\"email\":\"" + email + "\",\"password\":\"password1\"}";
        assertEquals(200, status(call("POST", "v20151123/aaa/register", null, credentials)));
        HttpURLConnection c = connect("POST", "v20151123/aaa/login", null, credentials);
        assertEquals(200, c.getResponseCode());
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        assertFalse(cookie.isEmpty());
        try (InputStream in = c.getInputStream()) {
            return new String[] {cookie, JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("gid").getAsString()};
        }
    }

    private HttpURLConnection connect(String method, String path, String cookie, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    /** "status body" */
    private String call(String method, String path, String cookie, String body) throws Exception {
        HttpURLConnection c = connect(method, path, cookie, body);
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static int status(String reply) {
        return Integer.parseInt(reply.substring(0, 3));
    }

    private static JsonObject json(String reply) {
        return JsonParser.parseString(reply.substring(4)).getAsJsonObject();
    }
}
