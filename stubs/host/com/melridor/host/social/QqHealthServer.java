// Stand-in for QQ Health's step report (https://openmobile.qq.com/v3/health/report_steps), which the app reaches
// through the server_config setting qq_health_url. It keeps the steps reported per openid and day (the day of the
// report's time, in seconds, in this machine's zone; a later report of a day replaces the earlier one) and answers
// {"ret":0}; a report without openid, access_token or oauth_consumer_key, or whose time or steps is no number, gets
// {"ret":-1} and is not kept.
package com.melridor.host.social;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class QqHealthServer {

    private final Map<String, Map<String, Long>> stepsByOpenid = new HashMap<>();
    private final FormServer server;

    private QqHealthServer() throws IOException {
        server = new FormServer("/v3/health/report_steps", this::report);
    }

    /** Starts the service on a free port of localhost. */
    public static QqHealthServer start() throws IOException {
        return new QqHealthServer();
    }

    /** The address the app's setting qq_health_url takes. */
    public String getUrl() {
        return server.url();
    }

    public void stop() {
        server.stop();
    }

    /** The steps kept for the openid, by day (yyyy-MM-dd), oldest first. */
    public synchronized Map<String, Long> stepsOf(String openid) {
        Map<String, Long> days = stepsByOpenid.get(openid);
        return days == null ? new TreeMap<>() : new TreeMap<>(days);
    }

    private synchronized String report(Map<String, String> form) {
        String openid = form.get("openid");
        if (empty(openid) || empty(form.get("access_token")) || empty(form.get("oauth_consumer_key"))) {
            return "{\"ret\":-1,\"msg\":\"openid, access_token and oauth_consumer_key needed\"}";
        }
        long time;
        long steps;
        try {
            time = Long.parseLong(form.get("time"));
            steps = Long.parseLong(form.get("steps"));
        } catch (NumberFormatException e) {
            return "{\"ret\":-1,\"msg\":\"time and steps must be numbers\"}";
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time * 1000));
        stepsByOpenid.computeIfAbsent(openid, k -> new HashMap<>()).put(day, steps);
        return "{\"ret\":0,\"msg\":\"ok\"}";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
