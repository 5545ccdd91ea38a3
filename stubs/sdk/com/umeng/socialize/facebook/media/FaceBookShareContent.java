// Stand-in for Umeng socialize's FaceBookShareContent: a Facebook share packed as one media object (text, media,
// target URL, title).
package com.umeng.socialize.facebook.media;

import com.umeng.socialize.media.UMediaObject;

public class FaceBookShareContent extends UMediaObject {
    private final String shareContent;
    private final UMediaObject shareMedia;
    private final String targetUrl;
    private final String title;

    public FaceBookShareContent(String shareContent, UMediaObject shareMedia, String targetUrl, String title) {
        super(null);
        this.shareContent = shareContent;
        this.shareMedia = shareMedia;
        this.targetUrl = targetUrl;
        this.title = title;
    }

    public String getShareContent() {
        return shareContent;
    }

    public UMediaObject getShareMedia() {
        return shareMedia;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }
}
