package com.melridor.fit.api.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app-update check (job C5): a reply with a url asks for the update. */
@RunWith(RobolectricTestRunner.class)
public class Check_Update_ServiceTest {

    @Test
    public void aReplyWithAUrlBroadcastsTheUpdate() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/app/CheckMelriDorFitAppVersion", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] reply = (query.startsWith("version=") && query.endsWith("&lang=zh_TW")
                    ? "{\"url\":\"http://update.example/MelriDor_Fit.apk\"}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("server_config", Context.MODE_PRIVATE).edit()
                    .putString("update_server_url", "http://localhost:" + server.getAddress().getPort()).commit();
            Robolectric.buildService(Check_Update_Service.class).create().startCommand(0, 1);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (int i = 0; i < 500 && sent.isEmpty(); i++) {
                Thread.sleep(10);
            }
            assertEquals("_UPDATE_MELRIDOR_FIT_NEED_UPDATE", sent.get(0).getAction());
            assertEquals("http://update.example/MelriDor_Fit.apk", sent.get(0).getStringExtra("url"));
        } finally {
            server.stop(0);
        }
    }
}
