package com.melridor.fit.api.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melridor.fit.SyncFlow;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud request queue of every sync: one request at a time, in order, and the reply codes. */
@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {

    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void runsRequestsInOrderAndReportsEachStatus() throws Exception {
        List<String> seen = new ArrayList<>();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            seen.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().get("Cookie"));
            int status = path.endsWith("deleteWeightData") ? 404 : path.contains("weightData") ? 500 : 200;
            byte[] reply = (status == 200 ? "{\"returnData\":[]}" : "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("server_config", Context.MODE_PRIVATE).edit()
                .putString("cloud_server_url", "http://localhost:" + server.getAddress().getPort()).commit();

        SyncFlow.cloudClient = new CloudClient(context);
        SyncFlow.cloudClient.setCookie("SID=1");
        SyncFlow.cloudClient.setCookie("SID=2");
        List<int[]> replies = new ArrayList<>();
        List<Object> bodies = new ArrayList<>();
        CloudRequestSender sender = new CloudRequestSender(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(new int[] {msg.what, msg.arg1, msg.arg2});
                bodies.add(String.valueOf(msg.obj));
            }
        });
        sender.updateWeightData("7", new JSONObject().put("inputData", new JSONArray()));
        sender.queryGroupTimeRange("7", "2015-06-15 08:00:00", "2016-06-15 08:00:00");
        sender.removeGroup("7");
        for (int i = 0; i < 500 && replies.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(List.of("POST /20140704/fit/7/deleteWeightData [SID=2]",
                "GET /20140704/fit/7/weightData/2015-06-15+08%3A00%3A00/2016-06-15+08%3A00%3A00 [SID=2]",
                "GET /20140704/fit/7/members [SID=2]"), seen);
        assertEquals("5005 5000 0|5003 5001 500|5007 5000 0", format(replies));
        assertEquals(List.of("{}", "null", "{\"returnData\":[]}"), bodies);
    }

    private static String format(List<int[]> replies) {
        StringBuilder s = new StringBuilder();
        for (int[] r : replies) {
            s.append(s.length() == 0 ? "" : "|").append(r[0]).append(' ').append(r[1]).append(' ').append(r[2]);
        }
        return s.toString();
    }
}
