/*
 * Adapts Facebook login and sharing to the Umeng social framework as an SsoHandler. share stores
 * the entity's text and media in inherited fields and reports the start. It then runs a ShareTask,
 * which calls prepareShareContent to turn those fields into Facebook photo or link content and
 * shows it in a ShareDialog whose result reaches ShareCallback. login drives LoginManager and
 * hands the token to LoginCallback. Both callbacks hang off the CallbackManager created in
 * initSdk, so initSdk must run before login, sharing or onActivityResult.
 */
package com.umeng.socialize.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.bean.ShareType;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.common.ResType;
import com.umeng.socialize.controller.listener.AuthListener;
import com.umeng.socialize.controller.listener.ShareListener;
import com.umeng.socialize.facebook.media.FaceBookShareContent;
import com.umeng.socialize.facebook.share.util.ToastUtils;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.SsoHandler;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.ListenerUtils;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class FacebookPlatform extends SsoHandler {
    /**
     * Held weakly so this handler does not keep the activity alive. get can return null once the
     * activity is collected. The activity hosts login and the dialog whenever fragmentRef is
     * unset.
     */
    WeakReference<Activity> mWeakActivity = null;

    /**
     * Created in initSdk. The login and share callbacks are registered on it and onActivityResult
     * feeds it, so it links Facebook's activity results to LoginCallback and ShareCallback.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;

    /**
     * The platform is registered on this shared config, and the global share listeners are
     * notified through it, both here and in ShareCallback.
     */
    SocializeConfig umController = SocializeConfig.getSocializeConfig();
    // 执行授权返回数据结果
    AuthListener mShareListener = null;
    // 执行分享返回数据结果
    ShareListener mShareResultHandler = null;
    /**
     * Entity of the current share, passed back to every share listener call; it keeps its last
     * value when share is called with a null entity.
     */
    SocializeEntity mShareEntity;

    public FacebookPlatform(Activity activity) {
        super(activity);
        mWeakActivity = new WeakReference<Activity>(activity);
    }

    /**
     * facebook支持的默认观看权限
     */
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    /**
     * 登录方式
     */
    private LoginBehavior loginBehavior = LoginBehavior.SSO_WITH_FALLBACK;

    /**
     * Empty and never changed here, so login always passes an empty permission list.
     */
    private List<String> readPermissions = Collections.emptyList();
    /**
     * When set, the fragment replaces the activity as host for both login and the share dialog;
     * nothing in these files assigns it.
     */
    WeakReference<Fragment> fragmentRef;

    @Override
    public int getRequestCode() {
        return 64206;
    }

    @Override
    public CustomPlatform buildPlatform() {

        int iconID = ResContainer.getResourceId(mContext, ResType.DRAWABLE, "umeng_socialize_facebook");
        mCustomPlatform = new CustomPlatform("facebook", iconID);
        mCustomPlatform.mGrayIcon = ResContainer.getResourceId(mContext, ResType.DRAWABLE, "umeng_socialize_facebook_off");
        // Clicking the platform calls ShareStartListener, which forwards to share on this
        // instance.
        mCustomPlatform.mClickListener = new ShareStartListener(this);
        return mCustomPlatform;
    }

    @Override
    public void initSdk() {
        // Registers the platform and this handler with the config, then initialises the Facebook
        // SDK before creating the CallbackManager that login and sharing depend on.
        umController.addCustomPlatform(getCustomPlatform());
        umController.setSsoHandler(this);
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void setTargetUrl(String url) {
        this.mTargetUrl = url;
    }

    ShareDialog shareDialog = null;

    @Override
    protected void share(CustomPlatform config, SocializeEntity entity, ShareListener listener) {
        // Set before the empty-content check below, so they hold even when nothing ends up being
        // shared.
        this.mIsSharing = true;
        SocializeConfig.setSelectedPlatform(ShareMedia.FACEBOOK);
        if (entity != null) {
            mShareEntity = entity;
            // A shake share keeps its text and media in the shake content. The type is then reset
            // to NORMAL so a later share of the same entity reads the ordinary fields.
            if (mShareEntity.getShareType() == ShareType.SHAKE) {
                this.mShareText = mShareEntity.getShakeContent().mText;
                this.mShareMedia = mShareEntity.getShakeContent().getMedia();
            } else {
                this.mShareText = mShareEntity.getShareContent();
                this.mShareMedia = mShareEntity.getMedia();
            }
            mShareEntity.setShareType(ShareType.NORMAL);
        }

        mShareResultHandler = listener;
        // A missing listener is replaced by a framework-made one, so later onStart and onComplete
        // calls always have a target.
        if (mShareResultHandler == null) {
            mShareResultHandler = ListenerUtils.createShareListener();
        }
        // Text or media is enough to proceed. With neither, only a toast is shown and no listener
        // hears a start or a completion.
        if (mShareMedia == null && TextUtils.isEmpty(mShareText)) {// 如果分享内容为null
            ToastUtils.show(mContext, "请设置Facebook的分享内容...");
            return;
        }
        // The caller's listener and the globally registered share listeners both hear the start
        // before the task runs.
        this.mShareResultHandler.onStart();
        umController.notifyListenersStart(ShareListener.class);
        startShareTask();
    }

    @Override
    public boolean isClientInstalled() {
        return DeviceConfig.isAppInstalled(
                "com.facebook.katana", mContext);
    }

    @Override
    public void login(Activity activity, AuthListener listener) {

        mShareListener = listener;
        if (mShareListener == null) {
            mShareListener = ListenerUtils.createAuthListener();
        }
        mShareListener.onStart(ShareMedia.FACEBOOK);

        // The callback is registered anew on every login, tying this call's result to
        // LoginCallback and so to the listener stored above.
        LoginManager manager = getLoginManager();
        manager.setDefaultAudience(defaultAudience);
        manager.setLoginBehavior(loginBehavior);
        manager.registerCallback(callbackManager, new LoginCallback(this));
        //退出之前的授权
        if (AccessToken.getCurrentAccessToken() != null) {
            // Any current token is logged out first, so the new login does not start from an
            // existing session.
            manager.logOut();
        }
        //执行授权
        if (fragmentRef != null) {
            // The fragment, when present, is preferred over the activity as the login host.
            manager.logInWithReadPermissions(fragmentRef.get(), readPermissions);
        } else {
            manager.logInWithReadPermissions(mWeakActivity.get(), readPermissions);
        }
    }


    final void prepareShareContent() {
        // Order matters: extractFacebookContent may replace the text and media that warnIfNoClient
        // and dispatchContentType then read.
        extractFacebookContent();
        warnIfNoClient();
        dispatchContentType();
    }


    /**
     * With no token the bundle stays empty but is still passed to the auth listener's onComplete.
     */
    Bundle buildLoginBundle(LoginResult loginResult) {
        Bundle bundle = new Bundle();
        AccessToken accessToken = loginResult.getAccessToken();
        if (accessToken != null) {
            bundle.putString("uid", accessToken.getUserId());
            bundle.putString("access_token", accessToken.getToken());
            // expires_in is the milliseconds left, not an absolute time. A token expiring
            // 3,600,000 ms from now gives "3600000", and an already expired one gives a negative
            // value.
            bundle.putString("expires_in",
                    String.valueOf(accessToken.getExpires().getTime() - System.currentTimeMillis()));
        }
        return bundle;
    }

    LoginManager getLoginManager() {
        if (loginManager == null) {
            // Fetched lazily once and reused by later logins.
            loginManager = LoginManager.getInstance();
        }
        return loginManager;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host must forward its results here; otherwise Facebook results never reach the login
        // or share callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //Facebook 代码线程调度
    @Override
    public boolean startShareTask() {
        // Returns true at once. The share outcome arrives later through ShareCallback, or through
        // ShareTask when no dialog can be shown.
        new ShareTask(this).execute();
        return true;
    }

    void registerShareCallback(ShareDialog shareDialog) {
        // A new ShareCallback is registered for each dialog, before show, so that dialog's outcome
        // reaches the share listeners.
        shareDialog.registerCallback(callbackManager, new ShareCallback(this));
    }

    /**
     * 如果没有安装客户端，只支持纯文本、图文(url图片)分享。
     *
     * @return 没有安装客户端且文本不为空时返回true
     */
    private boolean warnIfNoClient() {
        boolean hasProblem = false;
        // Only logs. It returns true when the Facebook app is absent and the text is non-empty,
        // and it logs a further note when the media is a local file rather than a URL.
        if (!isClientInstalled() && !TextUtils.isEmpty(mShareText)) {
            hasProblem = true;
            if (mShareMedia != null && !mShareMedia.isUrlMedia()) {
                Log.debug("",
                        "#####无FB客户端的情况下，FB仅仅支持纯文本、图文(url图片)分享");
            }
        }
        return hasProblem;
    }

    private void dispatchContentType() {
        // Branch order decides the content. An image with no text becomes photo content, and any
        // non-empty text becomes link content even with an image attached. Music or video without
        // text, or nothing usable, is only logged and builds nothing.
        if (TextUtils.isEmpty(mShareText) && mShareMedia != null && mShareMedia instanceof UMImage) {
            buildPhotoContent();
        } else if (!TextUtils.isEmpty(mShareText)) {
            buildLinkContent();
            if (mShareMedia != null && !mShareMedia.isUrlMedia() && !isClientInstalled()) {
                Log.warn("",
                        "在无客户端的情况下，FB不支持本地图片的图文分享");
            }
        } else if (mShareMedia != null && mShareMedia instanceof UMusic) {
            Log.warn("", "FB 目前不支持音乐分享");
        } else if (mShareMedia != null && mShareMedia instanceof UMVideo) {
            Log.warn("", "FB 目前不支持视频分享");
        } else {
            Log.debug("", "### FB 目前仅仅支持图片、文本、图文分享...");
        }
    }

    private void buildPhotoContent() {
        UMImage image = (UMImage) mShareMedia;
        final SharePhoto photo;
        // A local image is shared by its file URI. A URL image is turned into a bitmap by
        // Util.getScaledBitmap, with half the screen size passed as the target width and height.
        if (!image.isUrlMedia()) {
            photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(image.getImagePath()))).build();
        } else {
            Point point = getCenterPoint();
            Bitmap bitmap = Util.getScaledBitmap(image.toUrl(), point.x, point.y);
            photo = new SharePhoto.Builder().setBitmap(bitmap).build();

        }
        // Holds a single photo and replaces any earlier shareContent.
        shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
    }

    private void buildLinkContent() {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // The text becomes the description. Title and URL are added only when non-empty, and a
        // missing target URL is logged as an error while the content is still built.
        builder.setContentDescription(mShareText);
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setContentTitle(mTitle);
        }

        if (!TextUtils.isEmpty(mTargetUrl)) {
            builder.setContentUrl(Uri.parse(mTargetUrl));
        } else {
            Log.error("", "###请设置targetUrl");
        }
        //如果图片不为空
        if (mShareMedia instanceof UMImage) {
            // Attached as its web URL, or as a file URI when the image is local.
            UMImage image = (UMImage) mShareMedia;
            builder.setImageUrl(image.isUrlMedia() ? Uri.parse(image.toUrl()) : Uri.fromFile(new File(image.getImagePath())));
        } else if (mShareMedia != null) {
            Log.debug("", "### FB 目前仅仅支持图片、文本、图文分享...");
        }
        shareContent = builder.build();
    }


    /**
     * Written by buildPhotoContent or buildLinkContent and read by ShareTask.showShareDialog,
     * where null makes the share fail.
     */
    ShareContent<?, ?> shareContent;


    // 屏幕宽高的一半
    private Point getCenterPoint() {
        Point point = new Point();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Integer halves of the display size: 1080x1920 gives 540x960, and an odd width such as
        // 1081 rounds down to 540.
        point.x = metrics.widthPixels / 2;
        point.y = metrics.heightPixels / 2;
        return point;
    }


    private void extractFacebookContent() {
        // A FaceBookShareContent wrapper overwrites text, media, target URL and title with its own
        // values, even null ones.
        if (this.mShareMedia instanceof FaceBookShareContent) {
            FaceBookShareContent shareContent = (FaceBookShareContent) mShareMedia;
            this.mShareText = shareContent.getShareContent();
            this.mShareMedia = shareContent.getShareMedia();
            this.mTargetUrl = shareContent.getTargetUrl();
            this.mTitle = shareContent.getTitle();
        }
    }
}
