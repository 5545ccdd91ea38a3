/*
 * Reports the ShareDialog outcome twice: to the share's own listener and, through the config, to
 * every globally registered share listener, each time with the current share's entity. Success
 * passes code 200, cancel 40000 and error 40002. The Sharer.Result itself is not passed on.
 */
package com.umeng.socialize.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.controller.listener.ShareListener;

class ShareCallback implements FacebookCallback<Sharer.Result> {

    final FacebookPlatform platform;

    ShareCallback(FacebookPlatform platform) {
        this.platform = platform;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        handleShareSuccess(result);
    }

    public void handleShareSuccess(Sharer.Result result) {
        platform.mShareResultHandler.onComplete(ShareMedia.FACEBOOK, 200, platform.mShareEntity);
        platform.umController.notifyListenersComplete(ShareListener.class, ShareMedia.FACEBOOK, 200, platform.mShareEntity);
    }

    @Override
    public void onCancel() {
        platform.mShareResultHandler.onComplete(ShareMedia.FACEBOOK, 40000,
                platform.mShareEntity);
        platform.umController.notifyListenersComplete(ShareListener.class, ShareMedia.FACEBOOK,
                40000, platform.mShareEntity);
    }

    @Override
    public void onError(FacebookException e) {
        if (e != null) {
            // The stack trace is only printed; listeners receive the code alone, not the
            // exception.
            e.printStackTrace();
        }
        platform.mShareResultHandler.onComplete(ShareMedia.FACEBOOK, 40002, platform.mShareEntity);
        platform.umController.notifyListenersComplete(ShareListener.class, ShareMedia.FACEBOOK, 40002, platform.mShareEntity);
    }
}
