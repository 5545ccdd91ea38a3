/*
 * Runs one share. doInBackground calls doShare, which has FacebookPlatform.prepareShareContent
 * build shareContent, and onPostExecute then shows that content in a ShareDialog. The dialog's
 * outcome reaches ShareCallback. When the content is missing or the dialog cannot show its type,
 * failure is reported here instead, with code 40002, to the share's own listener only.
 */
package com.umeng.socialize.facebook.share;

import com.facebook.share.widget.ShareDialog;
import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.common.SocializeAsyncTask;
import com.umeng.socialize.utils.Log;

class ShareTask extends SocializeAsyncTask {

    final FacebookPlatform platform;

    ShareTask(FacebookPlatform platform) {
        this.platform = platform;
    }

    @Override
    protected void onPostExecute(Object o) {
        showShareDialog((Void) o);
    }

    @Override
    protected Object doInBackground() {
        return doShare();
    }

    protected Void doShare() {
        platform.prepareShareContent();
        return null;
    }

    protected void showShareDialog(Void o) {
        if (platform.shareContent == null) {
            Log.debug("", "### share content error ,  please check log...");
        }
        // ShareDialog.canShow is asked about the concrete content class, photo or link, before any
        // dialog is made.
        if (platform.shareContent != null && ShareDialog.canShow(platform.shareContent.getClass())) {
            if (platform.fragmentRef != null) {
                // A new dialog is made for each share, hosted by the fragment when set and
                // otherwise by the activity. Its callback is registered before show.
                platform.shareDialog = new ShareDialog(platform.fragmentRef.get());
            } else {
                platform.shareDialog = new ShareDialog(platform.mWeakActivity.get());
            }
            platform.registerShareCallback(platform.shareDialog);
            platform.shareDialog.show(platform.shareContent);
        } else {
            platform.mShareResultHandler.onComplete(ShareMedia.FACEBOOK, 40002, platform.mShareEntity);
            Log.warn("", "###分享失败，具体参考Log跟线上文档FB支持的分享类型...");
        }
    }
}
