// Stand-in for Umeng socialize's share message (the object SocializeEntity.getShakeContent() returns): text and
// media.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class ShareMsg {
    public String mText;
    private final UMediaObject media;

    public ShareMsg(String text, UMediaObject media) {
        mText = text;
        this.media = media;
    }

    public UMediaObject getMedia() {
        return media;
    }
}
