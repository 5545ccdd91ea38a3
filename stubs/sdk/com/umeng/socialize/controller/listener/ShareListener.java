// Stand-in for Umeng socialize's ShareListener: the start and the status code of a share.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.bean.SocializeEntity;

public interface ShareListener {
    void onStart();

    void onComplete(ShareMedia platform, int status, SocializeEntity entity);
}
