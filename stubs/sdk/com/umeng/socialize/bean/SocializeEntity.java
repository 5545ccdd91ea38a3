// Stand-in for Umeng socialize's SocializeEntity: what one share carries, its regular and its shake content.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class SocializeEntity {
    private final String shareContent;
    private final UMediaObject media;
    private final ShareMsg shakeContent;
    private ShareType shareType = ShareType.NORMAL;

    public SocializeEntity(String shareContent, UMediaObject media, ShareMsg shakeContent) {
        this.shareContent = shareContent;
        this.media = media;
        this.shakeContent = shakeContent;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public void setShareType(ShareType shareType) {
        this.shareType = shareType;
    }

    public String getShareContent() {
        return shareContent;
    }

    public UMediaObject getMedia() {
        return media;
    }

    public ShareMsg getShakeContent() {
        return shakeContent;
    }
}
