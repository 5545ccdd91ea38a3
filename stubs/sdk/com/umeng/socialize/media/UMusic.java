// Stand-in for Umeng socialize's UMusic: music given by URL.
package com.umeng.socialize.media;

public class UMusic extends UMediaObject {
    public UMusic(String url) {
        super(url);
    }
}
