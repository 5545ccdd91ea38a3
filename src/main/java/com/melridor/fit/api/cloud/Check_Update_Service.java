/*
 * Asks the update server whether this app version is current and broadcasts the answer. Each start
 * command spawns a thread running UpdateCheckTask, which checks connectivity and then calls
 * checkForUpdate. That method builds a REST client with a user agent and sends the version code in
 * a GET. It broadcasts _UPDATE_MELRIDOR_FIT_NEED_UPDATE with a url extra when the JSON reply holds
 * a url, and _UPDATE_COMPLETED on the other handled outcomes. The service cannot be bound and
 * keeps only the latest REST client in a field.
 */
package com.melridor.fit.api.cloud;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.appconfig.server.ServerConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velrenia.net.AnyRestClient;

public class Check_Update_Service extends Service {

    private AnyRestClient restClient;

    @Override
	public void onCreate() {
		super.onCreate();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The network work runs on its own thread, off the main thread that calls onStartCommand.
        // Each start spawns a new check, so two quick starts run two checks at once that both
        // assign the restClient field.
        new Thread(new UpdateCheckTask(this)).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    /**
     * True only when an active network exists and reports both connected and available.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected())
            return false;
        return ni.isAvailable();
    }

    final void checkForUpdate() {
        String apiUrl = ServerConfig.getUpdateServerUrl(this);
        try {
            this.restClient = new AnyRestClient(this);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            this.restClient.initialize(apiUrl);
            this.restClient.SetTimeout(35);
            String userAgent = "MelriDor Fit";
            try {
                // If building the full user agent throws ExceptionInInitializerError, the plain
                // "MelriDor Fit" string is sent instead.
                userAgent = CloudClient.buildUserAgent(this, userAgent);
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }
            this.restClient.addHeader("User-Agent", userAgent);
            try {
                int versionCode;
                try {
                    // A missing package falls back to version 0, so the server is still asked.
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException nnfe) {
                    nnfe.printStackTrace();
                    versionCode = 0;
                }
                // The version goes into the query, e.g. versionCode 42 gives
                // /app/CheckMelriDorFitAppVersion?version=42&lang=zh_TW.
                this.restClient.get(String.format("/app/CheckMelriDorFitAppVersion?version=%s&lang=zh_TW", Integer.valueOf(versionCode)));
                if (this.restClient.getHttpStatusCode() == 200) {
                    try {
                        // optString with a null fallback makes a reply without a url key mean no
                        // update is needed.
                        String updateUrlString = new JSONObject(this.restClient.getBody()).optString("url", null);
                        if (updateUrlString != null) {
                            Intent intent = new Intent("_UPDATE_MELRIDOR_FIT_NEED_UPDATE");
                            intent.putExtra("url", updateUrlString);
                            sendBroadcast(intent);
                            return;
                        }
                        sendBroadcast(new Intent("_UPDATE_COMPLETED"));
                        return;
                    } catch (org.json.JSONException nje) {
                        // assert false only fires when assertions are enabled; otherwise
                        // unparsable JSON is treated like an up-to-date reply.
                        assert false;
                        sendBroadcast(new Intent("_UPDATE_COMPLETED"));
                        return;
                    }
                } else if (this.restClient.getHttpStatusCode() == 400) {
                    assert false;
                    sendBroadcast(new Intent("_UPDATE_COMPLETED"));
                    return;
                } else if (this.restClient.getHttpStatusCode() == 404) {
                    assert false;
                    sendBroadcast(new Intent("_UPDATE_COMPLETED"));
                    return;
                } else if (this.restClient.getHttpStatusCode() == 401) {
                    assert false;
                    sendBroadcast(new Intent("_UPDATE_COMPLETED"));
                    return;
                } else {
                    sendBroadcast(new Intent("_UPDATE_COMPLETED"));
                    return;
                }
            } catch (IOException e2) {
                assert false;
                sendBroadcast(new Intent("_UPDATE_COMPLETED"));
                return;
            }
        } catch (MalformedURLException e3) {
            assert false;
            sendBroadcast(new Intent("_UPDATE_COMPLETED"));
        }
    }
}
