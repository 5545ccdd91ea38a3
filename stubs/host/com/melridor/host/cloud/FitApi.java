// Stand-in for the maker's cloud server: the fit data API under {20140704|20140613|v20150615}/fit/{gid}/ that the
// app's CloudClient calls (request codes 5003-5025). Rows are stored in the shape the app reads
// back: numbers as digit strings where it does Long/Integer/Float.valueOf, never null.
package com.melridor.host.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.melridor.host.cloud.CloudServer.text;

class FitApi {

    private static final String[] MEMBER_TABLES = {"weights", "activity", "sleep", "bp", "devices", "stepGoals",
            "qrTickets"};
    private final CloudServer server;

    FitApi(CloudServer server) {
        this.server = server;
    }

    CloudServer.Reply handle(CloudServer.Request q, String gid, List<String> p) {
        String own = server.sessionGid(q);
        if (own == null) {
            return CloudServer.Reply.message(401, "not logged in");
        }
        if (!own.equals(gid)) {
            return CloudServer.Reply.message(403, "not your gid");
        }
        String path = String.join("/", p);
        switch (q.method + " " + path) {
            case "POST weightData":
                return upsertWeights(gid, items(q.json()));
            case "POST deleteWeightData":
                for (JsonObject item : items(q.json())) {
                    if (owned(gid, text(item, "memberID", ""))) {
                        server.table("weights").remove(text(item, "memberID", "") + "|" + text(item, "timestamp", ""));
                    }
                }
                return CloudServer.Reply.successful();
            case "GET members":
                return CloudServer.Reply.data(select(gid, "members", null, null, null));
            case "POST members": {
                String id = server.next("member", 1);
                server.table("members").add(id, member(q.json().getAsJsonObject("inputData"), id, gid));
                JsonObject reply = new JsonObject();
                reply.addProperty("memberID", id);
                return CloudServer.Reply.data(reply);
            }
            case "PUT members":
                for (JsonObject item : items(q.json())) {
                    String id = text(item, "memberID", "");
                    if (owned(gid, id)) {
                        server.table("members").add(id, member(item, id, gid));
                    }
                }
                return CloudServer.Reply.successful();
            case "POST deleteMembers":
                for (JsonElement id : q.json().getAsJsonObject("inputData").getAsJsonArray("memberID")) {
                    deleteMember(gid, id.getAsString());
                }
                return CloudServer.Reply.successful();
            case "POST care/activity":
                return upsertGroups(gid, items(q.json()), "activity", "steps", "calories", "distance");
            case "POST care/sleep":
                return upsertGroups(gid, items(q.json()), "sleep", "score");
            case "POST bpData":
                return upsertGroups(gid, items(q.json()), "bp", "systolic", "diastolic", "pulse", "ihb", "bpLevel");
            case "POST deleteBpData":
                for (JsonObject group : items(q.json())) {
                    String member = text(group, "memberID", "");
                    for (JsonElement item : array(group, "data")) {
                        if (owned(gid, member)) {
                            server.table("bp").remove(member + "|" + text(item.getAsJsonObject(), "timestamp", ""));
                        }
                    }
                }
                return CloudServer.Reply.successful();
            case "GET members/devices":
                return CloudServer.Reply.data(select(gid, "devices", null, null, null));
            case "POST members/devices":
                return upsertDevices(gid, items(q.json()));
            case "POST members/deleteDevices":
                return deleteDevices(gid, items(q.json()));
            case "PUT care/activity/stepGoals":
                return upsertStepGoals(gid, items(q.json()));
            default:
                break;
        }
        if (q.method.equals("GET") && p.size() > 2) {
            String from = p.get(p.size() - 2);
            String to = p.get(p.size() - 1);
            switch (String.join("/", p.subList(0, p.size() - 2))) {
                case "weightData":
                    return CloudServer.Reply.data(select(gid, "weights", "timestamp", from, to));
                case "care/activity":
                    return CloudServer.Reply.data(select(gid, "activity", "timestamp", from, to));
                case "care/sleep":
                    return CloudServer.Reply.data(select(gid, "sleep", "timestamp", from, to));
                case "bpData":
                    return CloudServer.Reply.data(select(gid, "bp", "timestamp", from, to));
                case "care/activity/stepGoals":
                    return CloudServer.Reply.data(select(gid, "stepGoals", "date", day(from), day(to)));
                default:
                    break;
            }
        }
        return CloudServer.Reply.message(404, "no such request: " + q.method + " " + path);
    }

    boolean owned(String gid, String memberId) {
        JsonObject member = server.table("members").getAsJsonObject(memberId);
        return member != null && gid.equals(text(member, "gid", ""));
    }

    /** The rows of the gid's members whose field lies in [from, to] (all rows when field is null). */
    private JsonArray select(String gid, String table, String field, String from, String to) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : server.table(table).asMap().values()) {
            JsonObject row = e.getAsJsonObject();
            String value = field == null ? null : text(row, field, "");
            if (owned(gid, text(row, "memberID", ""))
                    && (field == null || value.compareTo(from) >= 0 && value.compareTo(to) <= 0)) {
                rows.add(row.deepCopy());
            }
        }
        return rows;
    }

    /** The inputData array of a body; none (a body the app could not build) is empty. */
    private static List<JsonObject> items(JsonObject body) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(body, "inputData")) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String day(String timestamp) {
        return timestamp.substring(0, Math.min(10, timestamp.length()));
    }

    private static String integer(JsonObject o, String key) {
        try {
            return String.valueOf(new BigDecimal(text(o, key, "0").trim()).longValue());
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    private static String decimal(JsonObject o, String key, String def) {
        try {
            return String.format(Locale.US, "%.1f", new BigDecimal(text(o, key, def).trim().replace(',', '.')));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JsonObject echo(String memberId, String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("memberID", memberId);
        o.addProperty(key, value);
        return o;
    }

    private JsonObject member(JsonObject in, String id, String gid) {
        JsonObject m = new JsonObject();
        m.addProperty("memberID", id);
        m.addProperty("gid", gid);
        m.addProperty("name", text(in, "name", ""));
        m.addProperty("birthday", text(in, "birthday", ""));
        m.addProperty("gender", text(in, "gender", "male"));
        m.addProperty("height", decimal(in, "height", "0"));
        m.addProperty("weight", decimal(in, "weight", "0"));
        m.addProperty("isPregnant", text(in, "isPregnant", "0").equals("1") ? "1" : "0");
        m.addProperty("childBirthday", text(in, "childBirthday", ""));
        m.addProperty("weightBeforePregnant", decimal(in, "weightBeforePregnant", "0"));
        return m;
    }

    private void deleteMember(String gid, String id) {
        if (!owned(gid, id)) {
            return;
        }
        server.table("members").remove(id);
        for (String table : MEMBER_TABLES) {
            server.table(table).asMap().values()
                    .removeIf(row -> id.equals(text(row.getAsJsonObject(), "memberID", "")));
        }
    }

    private CloudServer.Reply upsertWeights(String gid, List<JsonObject> items) {
        JsonArray echoed = new JsonArray();
        for (JsonObject item : items) {
            String member = text(item, "memberID", "");
            String timestamp = text(item, "timestamp", "");
            if (!owned(gid, member)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("memberID", member);
            row.addProperty("timestamp", timestamp);
            row.addProperty("timezone", text(item, "timezone", ""));
            row.addProperty("weight", decimal(item, "weight", "0"));
            row.addProperty("inputSource", text(item, "inputSource", "manual"));
            row.addProperty("mood", text(item, "mood", "okay"));
            row.addProperty("comment", text(item, "comment", ""));
            server.table("weights").add(member + "|" + timestamp, row);
            echoed.add(echo(member, "timestamp", timestamp));
        }
        return CloudServer.Reply.data(echoed);
    }

    /**
     * Activity, sleep and blood pressure: groups {memberID, sourceName, data:[{timestamp, values...}]}. Activity and
     * sleep rows are keyed with their sourceName; blood pressure values stay JSON ints, bpLevel within 0..4.
     */
    private CloudServer.Reply upsertGroups(String gid, List<JsonObject> groups, String table, String... values) {
        boolean bp = table.equals("bp");
        JsonArray echoed = new JsonArray();
        for (JsonObject group : groups) {
            String member = text(group, "memberID", "");
            String source = text(group, "sourceName", "MelriDor_CARE");
            if (!owned(gid, member)) {
                continue;
            }
            for (JsonElement e : array(group, "data")) {
                JsonObject item = e.getAsJsonObject();
                String timestamp = text(item, "timestamp", "");
                JsonObject row = new JsonObject();
                row.addProperty("memberID", member);
                row.addProperty("timestamp", timestamp);
                for (String v : values) {
                    if (bp) {
                        long n = Long.parseLong(integer(item, v));
                        row.addProperty(v, v.equals("bpLevel") ? Math.max(0, Math.min(4, n)) : n);
                    } else {
                        row.addProperty(v, integer(item, v));
                    }
                }
                if (!bp) {
                    row.addProperty("sourceName", source);
                    row.addProperty("timezone", text(item, "timezone", ""));
                }
                server.table(table).add(member + "|" + (bp ? "" : source + "|") + timestamp, row);
                echoed.add(echo(member, "timestamp", timestamp));
            }
        }
        return CloudServer.Reply.data(echoed);
    }

    private CloudServer.Reply upsertStepGoals(String gid, List<JsonObject> items) {
        JsonArray echoed = new JsonArray();
        for (JsonObject item : items) {
            String member = text(item, "memberID", "");
            String date = text(item, "date", "");
            if (owned(gid, member)) {
                JsonObject row = echo(member, "date", date);
                row.addProperty("steps", integer(item, "steps"));
                server.table("stepGoals").add(member + "|" + date, row);
                echoed.add(echo(member, "date", date));
            }
        }
        return CloudServer.Reply.data(echoed);
    }

    private CloudServer.Reply upsertDevices(String gid, List<JsonObject> items) {
        JsonArray echoed = new JsonArray();
        for (JsonObject item : items) {
            String member = text(item, "memberID", "");
            String line = text(item, "productLine", "");
            String mac = text(item, "macAddress", "");
            if (!owned(gid, member)) {
                continue;
            }
            JsonObject row = echo(member, "productLine", line);
            row.addProperty("uuid", text(item, "uuid", ""));
            row.addProperty("macAddress", mac);
            JsonElement details = item.get("details");
            if (details != null && details.isJsonPrimitive()) {
                details = JsonParser.parseString(details.getAsString());
            }
            row.add("details", details != null && details.isJsonObject() ? details : new JsonObject());
            String lastSync = text(item, "lastSyncTime", "");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                format.setLenient(false);
                format.parse(lastSync);
            } catch (ParseException e) {
                lastSync = format.format(new Date());
            }
            row.addProperty("lastSyncTime", lastSync);
            server.table("devices").add(member + "|" + line + "|" + mac, row);
            echoed.add(echo(member, "productLine", line));
        }
        return CloudServer.Reply.data(echoed);
    }

    /** Removes by (memberID, productLine, macAddress), every mac of the line when it is empty; echoes what went. */
    private CloudServer.Reply deleteDevices(String gid, List<JsonObject> items) {
        JsonArray echoed = new JsonArray();
        for (JsonObject item : items) {
            String member = text(item, "memberID", "");
            String line = text(item, "productLine", "");
            String mac = text(item, "macAddress", "");
            if (!owned(gid, member)) {
                continue;
            }
            boolean removed = false;
            for (Map.Entry<String, JsonElement> e : new ArrayList<>(server.table("devices").entrySet())) {
                JsonObject row = e.getValue().getAsJsonObject();
                if (member.equals(text(row, "memberID", "")) && line.equals(text(row, "productLine", ""))
                        && (mac.isEmpty() || mac.equals(text(row, "macAddress", "")))) {
                    server.table("devices").remove(e.getKey());
                    removed = true;
                }
            }
            if (removed) {
                echoed.add(echo(member, "productLine", line));
            }
        }
        return CloudServer.Reply.data(echoed);
    }
}
