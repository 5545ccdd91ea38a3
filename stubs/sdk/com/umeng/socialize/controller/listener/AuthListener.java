// Stand-in for Umeng socialize's AuthListener: the answer of a platform login.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.exception.SocializeException;

public interface AuthListener {
    void onStart(ShareMedia platform);

    void onComplete(Bundle values, ShareMedia platform);

    void onError(SocializeException error, ShareMedia platform);

    void onCancel(ShareMedia platform);
}
