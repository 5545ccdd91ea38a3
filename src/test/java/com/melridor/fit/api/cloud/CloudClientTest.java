/*
 * Points a new CloudClient at a local CloudServer, gives it a session cookie the server does not
 * know, queues three requests back to back on one CloudRequestSender and collects the handler's
 * replies. The main looper is idled by hand until all three replies arrive, then their order and
 * their fields are checked.
 */
package com.melridor.fit.api.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melridor.fit.SyncFlow;
import com.melridor.host.cloud.CloudServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud request queue of every sync, against the cloud stand-in: requests queued behind a running one follow it in
 * order, and a request the server refuses (a session it does not know) reports 5001 with the server's status.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {

    @Test
    public void queuedRequestsRunInOrderAndReportTheServersRefusal() throws Exception {
        CloudServer server = CloudServer.start(0, null);
        try {
            Context context = RuntimeEnvironment.getApplication();
            context.getSharedPreferences("server_config", Context.MODE_PRIVATE).edit()
                    .putString("cloud_server_url", server.getBaseUrl()).commit();
            SyncFlow.cloudClient = new CloudClient(context);
            SyncFlow.cloudClient.setCookie("SID=expired");
            List<String> replies = new ArrayList<>();
            CloudRequestSender sender = new CloudRequestSender(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Each reply is flattened to "what arg1 arg2 obj" so that the whole sequence
                    // can be compared as one list.
                    replies.add(msg.what + " " + msg.arg1 + " " + msg.arg2 + " " + msg.obj);
                }
            });
            sender.updateWeightData("7", new JSONObject().put("inputData", new JSONArray()));
            sender.queryGroupTimeRange("7", "2015-06-15 08:00:00", "2016-06-15 08:00:00");
            sender.removeGroup("7");
            // Up to 500 rounds of 10 ms, about five seconds, of delivering pending main-looper
            // messages; the loop stops as soon as three replies are in.
            for (int i = 0; i < 500 && replies.size() < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            // Each request reports 5001 with HTTP 401 for the unknown session, and the three
            // replies come back in the order the requests were queued.
            assertEquals(List.of("5005 5001 401 null", "5003 5001 401 null", "5007 5001 401 null"), replies);
        } finally {
            // The static client is cleared and the server stopped even when the assertion fails,
            // so later tests do not inherit either.
            SyncFlow.cloudClient = null;
            server.stop();
        }
    }
}
