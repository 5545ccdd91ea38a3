/*
 * Probes internet reachability with one blocking HTTP GET, records the outcome in the dashboard's
 * sharing flag, then sends message 0 to the UI handler. The request blocks, so run must not
 * execute on Android's main thread, and the handler message carries the outcome back.
 */
package com.melridor.fit.activity;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class InternetCheckRunnable implements Runnable {
    final DashboardActivity activity;

    InternetCheckRunnable(DashboardActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Any answer other than HTTP 200 counts as a failed connectivity check
        HttpClient httpclient = new DefaultHttpClient();
        // Reachability is judged by this one host, which the setting "internet_probe_url" of
        // "server_config" can replace.
        HttpGet httpget = new HttpGet(activity.getSharedPreferences("server_config", Context.MODE_PRIVATE)
                .getString("internet_probe_url", "http://www.google.com/"));
        try {
            HttpResponse response = httpclient.execute(httpget);
            if(response.getStatusLine().getStatusCode() == 200) {
                // sharing ends up false on success and true on every other path shown, including
                // both caught exceptions.
                activity.sharing = false;
            } else {
                activity.sharing = true;
            }
        } catch(ClientProtocolException e) {
            e.printStackTrace();
            activity.sharing = true;
        } catch(IOException e) {
            e.printStackTrace();
            activity.sharing = true;
        } finally {
            // Shutting down in finally releases the client's connections both after a response and
            // after an exception.
            httpclient.getConnectionManager().shutdown();
        }
        // The message is sent after sharing has been set, so the handler reads this run's outcome.
        activity.uiHandler.sendEmptyMessage(0);
    }
}
