// Stand-in for Umeng socialize's SocializeConfig: the share panel's platforms, SSO handlers and the platform last
// chosen. The app registers no global share listeners, so there is no one to notify.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
    private static SocializeConfig config;
    private static ShareMedia selectedPlatform;

    private final List<CustomPlatform> platforms = new ArrayList<CustomPlatform>();
    private final List<SsoHandler> ssoHandlers = new ArrayList<SsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        if (config == null) {
            config = new SocializeConfig();
        }
        return config;
    }

    public static void setSelectedPlatform(ShareMedia platform) {
        selectedPlatform = platform;
    }

    public void addCustomPlatform(CustomPlatform platform) {
        if (!platforms.contains(platform)) {
            platforms.add(platform);
        }
    }

    public void setSsoHandler(SsoHandler handler) {
        if (!ssoHandlers.contains(handler)) {
            ssoHandlers.add(handler);
        }
    }

    public void notifyListenersStart(Class<?> listenerType) {
    }

    public void notifyListenersComplete(Class<?> listenerType, ShareMedia platform, int status, SocializeEntity entity) {
    }
}
