// The host's part of a run under Robolectric: points the app's ServerConfig at the cloud stand-in and installs the
// account service stand-in (authenticator of type com.goyourlife.wsfms, the profile provider). The test or start must
// run with @Config(shadows = ShadowWsfmsAccountManager.class).
package com.melridor.host;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;

import com.melridor.host.account.ProfileProvider;
import com.melridor.host.account.ShadowWsfmsAccountManager;
import com.melridor.host.account.WsfmsAuthenticator;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

public final class HostSetup {

    private HostSetup() {
    }

    /**
     * Writes the cloud, update and account server settings that com.appconfig.server.ServerConfig reads, and the
     * internet probe of the dashboard's offline banner.
     */
    public static void writeServerConfig(Context context, String baseUrl) {
        context.getSharedPreferences("server_config", Context.MODE_PRIVATE).edit()
                .putString("cloud_server_url", baseUrl)
                .putString("update_server_url", baseUrl)
                .putString("account_server_url", baseUrl)
                .putString("internet_probe_url", baseUrl).commit();
    }

    /**
     * The server settings, the authenticator and the profile provider, for a cloud stand-in at baseUrl; the app's own
     * services that it binds (Scale_Service) are created and bound, as Android does.
     */
    public static void install(Application app, String baseUrl) {
        System.setProperty("robolectric.bindRealServices", "true");
        writeServerConfig(app, baseUrl);
        ShadowWsfmsAccountManager accounts = Shadow.extract(AccountManager.get(app));
        accounts.addAuthenticator(WsfmsAuthenticator.ACCOUNT_TYPE, new WsfmsAuthenticator(app));
        Robolectric.buildContentProvider(ProfileProvider.class).create(ProfileProvider.AUTHORITY);
    }
}
