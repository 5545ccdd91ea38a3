package com.appconfig.server;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base URLs of the cloud, update and account servers. They are read from the SharedPreferences
 * "server_config"; each defaults to the local stand-in server.
 */
public final class ServerConfig {

    private static final String PREFS_NAME = "server_config";
    private static final String KEY_CLOUD_SERVER_URL = "cloud_server_url";
    private static final String KEY_UPDATE_SERVER_URL = "update_server_url";
    private static final String KEY_ACCOUNT_SERVER_URL = "account_server_url";
    private static final String DEFAULT_SERVER_URL = "http://localhost:8765";

    private ServerConfig() {
    }

    private static String read(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, DEFAULT_SERVER_URL);
    }

    /** Base of the cloud data paths ("20140704/fit/..."), ending with '/'. */
    public static String getCloudServerUrl(Context context) {
        String url = read(context, KEY_CLOUD_SERVER_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /** Base of the app-update check. */
    public static String getUpdateServerUrl(Context context) {
        return read(context, KEY_UPDATE_SERVER_URL);
    }

    /** Base of the account and social-network paths, without a trailing '/'. */
    public static String getAccountServerUrl(Context context) {
        String url = read(context, KEY_ACCOUNT_SERVER_URL);
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
