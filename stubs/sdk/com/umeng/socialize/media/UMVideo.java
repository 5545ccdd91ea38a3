// Stand-in for Umeng socialize's UMVideo: a video given by URL.
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {
    public UMVideo(String url) {
        super(url);
    }
}
