// Stand-in for the Facebook SDK's ShareDialog (sharing service, not rebuilt): it keeps the content it is asked to
// show, readable through getShownContent(), and answers the registered callback with success.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;
    private ShareContent<?, ?> shownContent;

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.equals(contentType) || SharePhotoContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent<?, ?> content) {
        shownContent = content;
        if (callback != null) {
            callback.onSuccess(new Sharer.Result());
        }
    }

    public ShareContent<?, ?> getShownContent() {
        return shownContent;
    }
}
