package com.appconfig.server;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bases the cloud paths ("20140704/...") and the account paths ("/v20151123/...") are appended to. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    @Test
    public void basesComeFromTheSettingWithTheirSlashRules() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("http://localhost:8765/", ServerConfig.getCloudServerUrl(context));
        assertEquals("http://localhost:8765", ServerConfig.getAccountServerUrl(context));

        context.getSharedPreferences("server_config", Context.MODE_PRIVATE).edit()
                .putString("cloud_server_url", "http://cloud.example")
                .putString("account_server_url", "http://account.example/")
                .putString("update_server_url", "http://update.example").commit();
        assertEquals("http://cloud.example/", ServerConfig.getCloudServerUrl(context));
        assertEquals("http://account.example", ServerConfig.getAccountServerUrl(context));
        assertEquals("http://update.example", ServerConfig.getUpdateServerUrl(context));
    }
}
