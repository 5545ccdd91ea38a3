package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.host.CloudAccount;
import com.melridor.host.HostSetup;
import com.melridor.host.Screens;
import com.melridor.host.social.QqHealthServer;
import com.melridor.host.social.WechatTokenServer;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Social sign-in and bindings (jobs A3, A6, A7, A8), from the start: the log-in screen's QQ, Weibo, Facebook and
 * WeChat buttons, with the SDK stand-ins handed the user's answer, against the cloud, account, WeChat token and QQ
 * Health stand-ins.
 */
public class SocialSignInTest extends StartedApp {

    private WechatTokenServer wechat;
    private QqHealthServer health;
    private CloudAccount account;
    private String member;

    @Before
    public void setUp() throws Exception {
        wechat = WechatTokenServer.start();
        health = QqHealthServer.start();
        // the screens anew, so that they count these stand-ins' server threads as the host's, not as the app at work
        screens = new Screens(new PrintStream(log, true));
        HostSetup.writeSocialConfig(app, wechat.getUrl(), health.getUrl());
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        member = account.addMember("Alice", "170.0", "61.5");
        screens.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @After
    public void tearDown() {
        wechat.stop();
        health.stop();
    }

    /** Links the social account to Alice's account on the cloud, as her phone did when she bound it. */
    private void link(String provider, String uid) throws Exception {
        account.send("POST", "v20151123/aaa/loginViaSocialNetwork", new JSONObject().put("gid", account.gid)
                .put("serviceProviderID", provider).put("serviceUID", uid).put("serviceAccessToken", "t0").toString());
    }

    /** The sign-in ended on Alice's dashboard, with her data downloaded, as the account named uid. */
    private void assertSignedInAs(String uid) {
        assertTrue(log + screens.frontText(), screens.front() instanceof DashboardActivity);
        assertEquals(uid, AccountManager.get(app).getAccountsByType("com.goyourlife.wsfms")[0].name);
        assertEquals("Alice", SyncFlow.getCurrentMember().name);
    }

    /** A3, QQ: a cancel stays on the log-in screen; QQ's openid and token sign in to the account it is bound to. */
    @Test
    public void qqSignIn() throws Exception {
        link("4", "qq-openid-1");
        screens.click("login_qq");
        assertTrue(screens.front() instanceof LoginActivity);
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.goyourlife.wsfms").length);

        Tencent.setNextResult(new JSONObject().put("openid", "qq-openid-1").put("access_token", "qq-token")
                .put("expires_in", "7776000"));
        screens.click("login_qq");
        assertSignedInAs("qq-openid-1");
    }

    /** A3, Weibo: the uid and token of Weibo's answer sign in to the account it is bound to. */
    @Test
    public void weiboSignIn() throws Exception {
        link("5", "weibo-uid-1");
        Bundle answer = new Bundle();
        answer.putString("uid", "weibo-uid-1");
        answer.putString("access_token", "weibo-token");
        answer.putString("expires_in", "3600");
        WeiboAuth.setNextResult(answer);
        screens.click("login_weibo");
        assertSignedInAs("weibo-uid-1");
    }

    /** A3, Facebook: the token of Facebook's login screen, with the read permissions, signs in as provider 2. */
    @Test
    public void facebookSignIn() throws Exception {
        link("2", "fb-user-1");
        LoginManager.setNextResult(new AccessToken("fb-token", "fb-user-1", Arrays.asList("email", "user_friends"),
                new Date(System.currentTimeMillis() + 3600000L)));
        screens.click("login_facebook");
        assertSignedInAs("fb-user-1");
    }

    /** A3, WeChat: WeChat's code is exchanged at the token service for the openid that signs in. */
    @Test
    public void wechatSignIn() throws Exception {
        link("42", "wx-openid-1");
        WXAPIFactory.setNextResult(wechat.issueCode("wx-openid-1"));
        screens.click("login_wechat");
        assertSignedInAs("wx-openid-1");
    }

    /** Logs in by e-mail and opens the side menu's account bindings (the first member's sixth child). */
    private BindActivity openBindings() throws Exception {
        screens.type("edt_email", EMAIL);
        screens.type("edt_password", PASSWORD);
        screens.click("login");
        openMenu((DashboardActivity) screens.front(), 5);
        assertTrue(log + screens.frontText(), screens.front() instanceof BindActivity);
        return (BindActivity) screens.front();
    }

    /** The drawable the switch shows. */
    private static int switchOf(BindActivity bind, int id) {
        return shadowOf(((ImageView) bind.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A6: the switches show the bindings the cloud holds; WeChat's switch binds the openid of WeChat's code with its
     * token, QQ's unbinds, and QQ's again binds QQ's answer; the switches follow.
     */
    @Test
    public void bindAndUnbindQqAndWechat() throws Exception {
        link("4", "qq-openid-1");
        BindActivity bind = openBindings();
        assertEquals(R.drawable.sw_on, switchOf(bind, R.id.bind_qq));
        assertEquals(R.drawable.sw_off, switchOf(bind, R.id.bind_wechat));

        WXAPIFactory.setNextResult(wechat.issueCode("wx-openid-1"));
        screens.click("bind_wechat");
        assertEquals(log.toString(), R.drawable.sw_on, switchOf(bind, R.id.bind_wechat));
        String links = account.send("GET", "v20151123/socialnetwork/", null);
        assertTrue(links, links.contains("{\"id\":\"42\",\"userID\":\"wx-openid-1\",\"accessToken\":\""
                + wechat.tokenOf("wx-openid-1") + "\""));

        screens.click("bind_qq");
        assertEquals(log.toString(), R.drawable.sw_off, switchOf(bind, R.id.bind_qq));
        links = account.send("GET", "v20151123/socialnetwork/", null);
        assertTrue(links, links.contains("{\"id\":\"4\",\"userID\":\"\""));

        Tencent.setNextResult(new JSONObject().put("openid", "qq-openid-2").put("access_token", "qq-token-2"));
        screens.click("bind_qq");
        assertEquals(log.toString(), R.drawable.sw_on, switchOf(bind, R.id.bind_qq));
        links = account.send("GET", "v20151123/socialnetwork/", null);
        assertTrue(links, links.contains("{\"id\":\"4\",\"userID\":\"qq-openid-2\",\"accessToken\":\"qq-token-2\""));

        // without a CareX, the WeChat text leads to adding a device
        screens.click("txt_wechat1");
        assertTrue(log.toString(), screens.front() instanceof AddWhichDeviceActivity);
    }

    /** Noon of the day that many days before today, in the app's time format. */
    private static String noonText(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(noon(daysAgo));
    }

    private static String steps(String time, int steps) {
        return "{\"steps\":\"" + steps + "\",\"calories\":\"" + steps / 20 + "\",\"distance\":\"" + steps * 7 / 10
                + "\",\"timestamp\":\"" + time + "\"}";
    }

    /**
     * A8: a sync that reaches 100 % with QQ bound reports Alice's steps per day to QQ Health, from today back to the
     * first day without steps.
     */
    @Test
    public void aFinishedSyncReportsTheStepsToQqHealth() throws Exception {
        link("4", "qq-openid-1");
        account.send("POST", "v20150615/fit/" + account.gid + "/care/activity", "{\"inputData\":[{\"gid\":" + account.gid
                + ",\"memberID\":\"" + member + "\",\"sourceName\":\"MelriDor_CARE\",\"data\":[" + steps(CloudAccount.hoursAgo(1), 4200)
                + "," + steps(noonText(1), 3000) + "," + steps(noonText(1).replace("12:", "15:"), 1000) + "," + steps(noonText(2), 2500)
                + "," + steps(noonText(4), 5000) + "]}]}");
        screens.type("edt_email", "alice@example.com");
        screens.type("edt_password", "password1");
        screens.click("login");
        DashboardActivity dashboard = (DashboardActivity) screens.front();

        pullDown(dashboard);
        for (int i = 0; i < 100 && dashboard.refreshableView.progressBar.getProgress() < 100; i++) {
            screens.settle();
        }
        screens.settle();
        Map<String, Long> reported = new TreeMap<>();
        reported.put(noonText(2).substring(0, 10), 2500L);
        reported.put(noonText(1).substring(0, 10), 4000L);
        reported.put(noonText(0).substring(0, 10), 4200L);
        assertEquals(log.toString(), reported, health.stepsOf("qq-openid-1"));
    }

    /**
     * A7: with a CareX paired, the WeChat text shows the cloud's QR ticket of that band drawn as a QR code, and its
     * save button writes the picture under DCIM/Melridor with the media-scan broadcast.
     */
    @Test
    public void theWechatQrCodeOfTheCarexIsShownAndSaved() throws Exception {
        account.send("POST", "20140704/fit/" + account.gid + "/members/devices", "{\"inputData\":[{\"gid\":\""
                + account.gid + "\",\"memberID\":\"" + member + "\",\"productLine\":\"MelriDor_CAREX\",\"uuid\":\"\","
                + "\"macAddress\":\"AA:BB:CC:DD:EE:02\",\"details\":{},\"lastSyncTime\":\"" + CloudAccount.hoursAgo(1) + "\"}]}");
        BindActivity bind = openBindings();
        screens.click("txt_wechat1");
        View popup = bind.popupWindow.getContentView();
        assertTrue(bind.popupWindow.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.img)).getDrawable()).getBitmap();
        String ticket = decode(qr);
        String held = account.send("GET", ticket.substring(server.getBaseUrl().length() + 1), null);
        assertTrue(held, held.contains("\"memberID\":\"" + member + "\"") && held.contains("\"mac\":\"AABBCCDDEE02\""));

        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs(); // as on a phone
        popup.findViewById(R.id.down_img).performClick();
        screens.settle();
        File[] saved = new File(dcim, "Melridor").listFiles();
        assertEquals(1, saved.length);
        assertEquals(ticket, decode(BitmapFactory.decodeStream(new ByteArrayInputStream(Files.readAllBytes(saved[0].toPath())))));
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    /** The text of the QR code in the picture, read by ZXing. */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
