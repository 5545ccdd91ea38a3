// Stand-in for the maker's cloud server, which the app reaches through ServerConfig: the fit data API (weights,
// members, activity, sleep, blood pressure, devices, step goals), the social-network links and WeChat QR tickets, the
// account calls of the stand-in authenticator (register, login, logout, profile), the app-update check and its file
// download. Written from what the app sends and parses; every answer comes from the stored state. One process on
// localhost (com.sun.net.httpserver), state in memory and, when a file is given, in that one JSON file.
// Run on its own: java ... com.melridor.host.cloud.CloudServer [port (8765)] [state file]
package com.melridor.host.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    static final String[] TABLES = {"counters", "accounts", "sessions", "links", "members", "weights", "activity",
            "sleep", "bp", "devices", "stepGoals", "qrTickets", "releases"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor;
    private final File stateFile;
    final JsonObject state;
    private final FitApi fit = new FitApi(this);

    private CloudServer(int port, File stateFile) throws IOException {
        this.stateFile = stateFile;
        state = stateFile != null && stateFile.exists()
                ? JsonParser.parseString(Files.readString(stateFile.toPath())).getAsJsonObject() : new JsonObject();
        for (String t : TABLES) {
            if (!state.has(t)) {
                state.add(t, new JsonObject());
            }
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts the server on localhost; port 0 takes a free port (see {@link #getPort()}). */
    public static CloudServer start(int port, File stateFile) throws IOException {
        CloudServer server = new CloudServer(port, stateFile);
        server.http.start();
        return server;
    }

    /** [PORT [STATE_FILE]], given one by one or (from Maven) as one text. */
    public static void main(String[] given) throws IOException {
        String joined = String.join(" ", given).trim();
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\\s+");
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                args.length > 1 ? new File(args[1]) : null);
        System.out.println("Cloud stand-in on " + server.getBaseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base of all three ServerConfig settings, without a trailing slash. */
    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Publishes an app release, as PUT /admin/release?versionCode=V&name=X.apk does. */
    public synchronized void publishRelease(int versionCode, String name, byte[] data) throws IOException {
        JsonObject release = new JsonObject();
        release.addProperty("versionCode", versionCode);
        release.addProperty("name", name);
        release.addProperty("data", Base64.getEncoder().encodeToString(data));
        table("releases").add(String.valueOf(versionCode), release);
        save();
    }

    // ---- transport

    /** One request: method, form-decoded path segments, query, body, session id and the base the client used. */
    static final class Request {
        String method;
        List<String> path = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        byte[] body;
        String sid;
        String range;
        String base;

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    static final class Reply {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            Reply r = new Reply(status, json.toString().getBytes(StandardCharsets.UTF_8));
            r.headers.put("Content-Type", "application/json; charset=utf-8");
            return r;
        }

        static Reply message(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return json(status, o);
        }

        /** {"returnData": data} */
        static Reply data(JsonElement data) {
            JsonObject o = new JsonObject();
            o.add("returnData", data);
            return json(200, o);
        }

        static Reply successful() {
            JsonObject status = new JsonObject();
            status.addProperty("status", "successful");
            return data(status);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request q = new Request();
        q.method = exchange.getRequestMethod();
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            if (!segment.isEmpty()) {
                q.path.add(URLDecoder.decode(segment, "UTF-8"));
            }
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            q.body = in.readAllBytes();
        }
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        for (String cookie : cookies == null ? List.<String>of() : cookies) {
            for (String part : cookie.split(";")) {
                if (q.sid == null && part.trim().startsWith("SID=")) {
                    q.sid = part.trim().substring(4);
                }
            }
        }
        q.range = exchange.getRequestHeaders().getFirst("Range");
        String host = exchange.getRequestHeaders().getFirst("Host");
        q.base = host != null ? "http://" + host : getBaseUrl();

        Reply reply;
        synchronized (this) {
            try {
                reply = route(q);
            } catch (RuntimeException e) {
                reply = Reply.message(400, "bad request: " + e);
            }
            if (!q.method.equals("GET")) {
                save();
            }
        }
        reply.headers.forEach(exchange.getResponseHeaders()::add);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private void save() throws IOException {
        if (stateFile != null) {
            File tmp = new File(stateFile.getPath() + ".tmp");
            Files.writeString(tmp.toPath(), state.toString());
            Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private Reply route(Request q) {
        List<String> p = q.path;
        String method = q.method;
        if (p.size() >= 3 && p.get(1).equals("fit")) {
            return fit.handle(q, p.get(2), p.subList(3, p.size()));
        }
        if (!p.isEmpty() && p.get(0).equals("v20151123")) {
            return account(q, String.join("/", p.subList(1, p.size())));
        }
        if (method.equals("GET") && p.equals(List.of("app", "CheckMelriDorFitAppVersion"))) {
            return checkUpdate(q);
        }
        if (method.equals("PUT") && p.equals(List.of("admin", "release"))) {
            try {
                publishRelease(Integer.parseInt(q.query.get("versionCode")), q.query.get("name"), q.body);
            } catch (IOException | NumberFormatException e) {
                return Reply.message(400, "versionCode and name needed: " + e.getMessage());
            }
            return Reply.successful();
        }
        if (method.equals("GET") && p.size() == 2 && p.get(0).equals("files")) {
            return file(q, p.get(1));
        }
        return Reply.message(404, "no such request: " + method + " /" + String.join("/", p));
    }

    // ---- state helpers

    JsonObject table(String name) {
        return state.getAsJsonObject(name);
    }

    String next(String counter, int first) {
        JsonObject counters = table("counters");
        long n = counters.has(counter) ? counters.get(counter).getAsLong() + 1 : first;
        counters.addProperty(counter, n);
        return String.valueOf(n);
    }

    /** The gid of the request's session, or null. */
    String sessionGid(Request q) {
        JsonObject session = q.sid == null ? null : table("sessions").getAsJsonObject(q.sid);
        return session == null ? null : session.get("gid").getAsString();
    }

    private Reply newSession(String gid, JsonElement body) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes) {
            sid.append(String.format("%02x", b));
        }
        JsonObject session = new JsonObject();
        session.addProperty("gid", gid);
        session.addProperty("created", System.currentTimeMillis());
        table("sessions").add(sid.toString(), session);
        Reply r = Reply.json(200, body);
        r.headers.put("Set-Cookie", "SID=" + sid + "; Path=/");
        return r;
    }

    /** A text field: strings and numbers alike; def when absent or null. */
    static String text(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String hash(String email, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((email + "\n" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : d) {
                s.append(String.format("%02x", b));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- account (AAA) and social-network calls under v20151123/

    private static final List<String> PROVIDERS = Arrays.asList("2", "4", "5", "42");

    private Reply account(Request q, String path) {
        String gid = sessionGid(q);
        JsonObject gidReply = new JsonObject();
        switch (q.method + " " + path) {
            case "POST aaa/register": {
                JsonObject in = q.json();
                String email = text(in, "email", "");
                String password = text(in, "password", "");
                if (email.length() < 8 || password.length() < 8) {
                    return Reply.message(400, "e-mail and password need 8 characters");
                }
                if (accountByEmail(email) != null) {
                    return Reply.message(409, "e-mail already registered");
                }
                String newGid = createAccount(email, text(in, "fullname", ""), email);
                table("accounts").getAsJsonObject(newGid).addProperty("passwordHash", hash(email, password));
                gidReply.addProperty("gid", newGid);
                return Reply.json(200, gidReply);
            }
            case "POST aaa/login": {
                JsonObject in = q.json();
                String email = text(in, "email", "");
                String found = accountByEmail(email);
                if (found == null || !table("accounts").getAsJsonObject(found).get("passwordHash").getAsString()
                        .equals(hash(email, text(in, "password", "")))) {
                    return Reply.message(401, "wrong e-mail or password");
                }
                gidReply.addProperty("gid", found);
                return newSession(found, gidReply);
            }
            case "POST aaa/logout":
                if (q.sid != null) {
                    table("sessions").remove(q.sid);
                }
                return Reply.successful();
            case "POST aaa/loginViaSocialNetwork":
                return loginViaSocialNetwork(q, gid);
            default:
                break;
        }
        if (q.method.equals("GET") && path.startsWith("socialnetwork/weixin/ticket/")) {
            JsonObject ticket = table("qrTickets")
                    .getAsJsonObject(path.substring("socialnetwork/weixin/ticket/".length()));
            return ticket == null ? Reply.message(404, "no such ticket") : Reply.json(200, ticket);
        }
        if (gid == null) {
            return Reply.message(401, "not logged in");
        }
        JsonObject account = table("accounts").getAsJsonObject(gid);
        if (q.method.equals("GET") && path.equals("aaa/profile")) {
            JsonObject goose = new JsonObject();
            goose.addProperty("fullname", text(account, "fullname", ""));
            goose.addProperty("username", text(account, "username", ""));
            JsonObject profile = new JsonObject();
            profile.addProperty("gid", gid);
            profile.add("goose", goose);
            profile.addProperty("showPhotoUrl", text(account, "showPhotoUrl", ""));
            return Reply.json(200, profile);
        }
        if (q.method.equals("GET") && path.equals("socialnetwork")) {
            JsonArray list = new JsonArray();
            for (String provider : PROVIDERS) {
                JsonObject link = table("links").getAsJsonObject(gid + "|" + provider);
                JsonObject item = new JsonObject();
                item.addProperty("id", provider);
                item.addProperty("userID", text(link, "serviceUID", ""));
                item.addProperty("accessToken", text(link, "serviceAccessToken", ""));
                item.addProperty("status", text(link, "status", "0"));
                list.add(item);
            }
            return Reply.json(200, list);
        }
        if (q.method.equals("POST") && path.startsWith("socialnetwork/deleteAccount/")) {
            String key = gid + "|" + path.substring("socialnetwork/deleteAccount/".length());
            if (table("links").remove(key) == null) {
                return Reply.message(404, "not bound");
            }
            return Reply.successful();
        }
        if (q.method.equals("GET") && path.startsWith("socialnetwork/weixin/")) {
            return qrTicket(q, gid, path.substring("socialnetwork/weixin/".length()).split("/"));
        }
        return Reply.message(404, "no such request: " + q.method + " /v20151123/" + path);
    }

    private String accountByEmail(String email) {
        for (Map.Entry<String, JsonElement> e : table("accounts").entrySet()) {
            if (!email.isEmpty() && email.equals(text(e.getValue().getAsJsonObject(), "email", ""))) {
                return e.getKey();
            }
        }
        return null;
    }

    private String createAccount(String email, String fullname, String username) {
        String gid = next("gid", 1001);
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("fullname", fullname);
        account.addProperty("username", username);
        account.addProperty("showPhotoUrl", "");
        table("accounts").add(gid, account);
        return gid;
    }

    private Reply loginViaSocialNetwork(Request q, String sessionGid) {
        JsonObject in = q.json();
        String provider = text(in, "serviceProviderID", "");
        String uid = text(in, "serviceUID", "");
        if (provider.isEmpty() || uid.isEmpty()) {
            return Reply.message(400, "serviceProviderID and serviceUID needed");
        }
        String linked = null;
        for (JsonElement e : table("links").asMap().values()) {
            JsonObject link = e.getAsJsonObject();
            if (provider.equals(text(link, "serviceProviderID", "")) && uid.equals(text(link, "serviceUID", ""))) {
                linked = text(link, "gid", null);
            }
        }
        String gid = text(in, "gid", "-1");
        if (gid.equals("-1")) {
            gid = linked != null ? linked : createAccount("", "", uid);
        } else if (sessionGid == null) {
            return Reply.message(401, "not logged in");
        } else if (!sessionGid.equals(gid)) {
            return Reply.message(403, "not your gid");
        } else if (linked != null && !linked.equals(gid)) {
            return Reply.message(409, "bound to another account");
        }
        JsonObject link = new JsonObject();
        link.addProperty("gid", gid);
        link.addProperty("serviceProviderID", provider);
        link.addProperty("serviceUID", uid);
        link.addProperty("serviceAccessToken", text(in, "serviceAccessToken", ""));
        link.addProperty("status", "0");
        table("links").add(gid + "|" + provider, link);
        JsonObject status = new JsonObject();
        status.addProperty("status", "successful");
        status.addProperty("gid", gid);
        JsonObject body = new JsonObject();
        body.add("returnData", status);
        return newSession(gid, body);
    }

    /** weixin/{gid}/{memberID}/{mac}: makes or reuses the ticket of that band, read at its own URL. */
    private Reply qrTicket(Request q, String gid, String[] p) {
        JsonObject tickets = table("qrTickets");
        if (p.length != 3) {
            return Reply.message(404, "no such request");
        }
        if (!p[0].equals(gid)) {
            return Reply.message(403, "not your gid");
        }
        if (!fit.owned(gid, p[1])) {
            return Reply.message(404, "no such member");
        }
        String found = null;
        for (Map.Entry<String, JsonElement> e : tickets.entrySet()) {
            JsonObject t = e.getValue().getAsJsonObject();
            if (p[1].equals(text(t, "memberID", "")) && p[2].equals(text(t, "mac", ""))) {
                found = e.getKey();
            }
        }
        if (found == null) {
            byte[] bytes = new byte[12];
            RANDOM.nextBytes(bytes);
            found = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            JsonObject t = new JsonObject();
            t.addProperty("gid", gid);
            t.addProperty("memberID", p[1]);
            t.addProperty("mac", p[2]);
            tickets.add(found, t);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("qrticket", q.base + "/v20151123/socialnetwork/weixin/ticket/" + found);
        return Reply.json(200, reply);
    }

    // ---- app update

    private JsonObject latestRelease() {
        JsonObject latest = null;
        for (JsonElement e : table("releases").asMap().values()) {
            if (latest == null || e.getAsJsonObject().get("versionCode").getAsInt()
                    > latest.get("versionCode").getAsInt()) {
                latest = e.getAsJsonObject();
            }
        }
        return latest;
    }

    private Reply checkUpdate(Request q) {
        int version;
        try {
            version = Integer.parseInt(q.query.get("version"));
        } catch (NumberFormatException e) {
            return Reply.message(400, "version must be a number");
        }
        JsonObject latest = latestRelease();
        JsonObject reply = new JsonObject();
        if (latest != null && latest.get("versionCode").getAsInt() > version) {
            reply.addProperty("url", q.base + "/files/" + latest.get("name").getAsString());
        }
        return Reply.json(200, reply);
    }

    /** The newest release of that name; "Range: bytes=a-" or "bytes=a-b" gives 206, past the end 416. */
    private Reply file(Request q, String name) {
        JsonObject release = null;
        for (JsonElement e : table("releases").asMap().values()) {
            JsonObject r = e.getAsJsonObject();
            if (name.equals(r.get("name").getAsString()) && (release == null
                    || r.get("versionCode").getAsInt() > release.get("versionCode").getAsInt())) {
                release = r;
            }
        }
        if (release == null) {
            return Reply.message(404, "no such file");
        }
        byte[] data = Base64.getDecoder().decode(release.get("data").getAsString());
        Reply r;
        if (q.range != null && q.range.startsWith("bytes=")) {
            String[] ab = q.range.substring(6).split("-", 2);
            long from = Long.parseLong(ab[0].trim());
            long to = ab[1].trim().isEmpty() ? data.length - 1
                    : Math.min(Long.parseLong(ab[1].trim()), data.length - 1);
            if (from >= data.length || from > to) {
                r = new Reply(416, new byte[0]);
                r.headers.put("Content-Range", "bytes */" + data.length);
                return r;
            }
            r = new Reply(206, Arrays.copyOfRange(data, (int) from, (int) to + 1));
            r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        } else {
            r = new Reply(200, data);
        }
        r.headers.put("Content-Type", "application/vnd.android.package-archive");
        r.headers.put("Accept-Ranges", "bytes");
        return r;
    }
}
