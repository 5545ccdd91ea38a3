// Stand-in for Umeng socialize's UMImage: an image given by URL or local file path.
package com.umeng.socialize.media;

public class UMImage extends UMediaObject {
    public UMImage(String urlOrPath) {
        super(urlOrPath);
    }

    public String getImagePath() {
        return location;
    }
}
