// The start: runs the app as Android would, under Robolectric, doing the host's part and no more. It starts the cloud,
// account and social service stand-ins, lets Robolectric create the Application, launches the activity the manifest
// names as MAIN/LAUNCHER (through the package manager's launch intent), follows the screens it starts, and prints the
// texts of the screen in front at the end.
//   Start                                    the launcher screen
//   Start EMAIL PASSWORD                     types them into the log-in form and presses log-in
//   Start --register EMAIL PASSWORD [NAME]   first registers the account on the cloud stand-in (with a member NAME
//                                            and a weight, as another phone would have sent them)
//   Start --release VERSION_CODE APK ...     first publishes the file as an app release on the cloud stand-in
package com.melridor.host;

import android.app.Application;
import android.content.Intent;

import com.melridor.host.account.ShadowWsfmsAccountManager;
import com.melridor.host.cloud.CloudServer;
import com.melridor.host.social.QqHealthServer;
import com.melridor.host.social.WechatTokenServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWsfmsAccountManager.class)
public class Start {

    private static final String ARGS = "melridor.start.args";

    /** The arguments, given one by one or (from Maven) as one text. */
    public static void main(String[] args) {
        System.setProperty(ARGS, String.join(" ", args).trim());
        org.junit.runner.Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String given = System.getProperty(ARGS, "");
        List<String> args = new ArrayList<>(given.isEmpty() ? List.of() : Arrays.asList(given.split("\\s+")));
        boolean register = args.remove("--register");
        CloudServer server = CloudServer.start(0, null);
        WechatTokenServer wechat = WechatTokenServer.start();
        QqHealthServer health = QqHealthServer.start();
        try {
            int release = args.indexOf("--release");
            if (release >= 0) {
                File apk = new File(args.get(release + 2));
                server.publishRelease(Integer.parseInt(args.get(release + 1)), apk.getName(), Files.readAllBytes(apk.toPath()));
                args.subList(release, release + 3).clear();
            }
            Application app = RuntimeEnvironment.getApplication();
            HostSetup.install(app, server.getBaseUrl());
            HostSetup.writeSocialConfig(app, wechat.getUrl(), health.getUrl());
            if (register) {
                CloudAccount account = CloudAccount.register(server.getBaseUrl(), args.get(0), args.get(1));
                if (args.size() > 2) {
                    account.addMember(args.get(2), "168.0", "61.5");
                }
            }
            Screens screens = new Screens(System.out);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            screens.launch(launcher);
            if (args.size() >= 2) {
                screens.type("edt_email", args.get(0));
                screens.type("edt_password", args.get(1));
                screens.click("login");
            }
            System.out.println("== " + screens.front().getClass().getName());
            System.out.print(screens.frontText());
        } finally {
            server.stop();
            wechat.stop();
            health.stop();
        }
    }
}
