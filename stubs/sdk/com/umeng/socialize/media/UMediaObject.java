// Stand-in for Umeng socialize's UMediaObject: shared media, held by a URL or a local path.
package com.umeng.socialize.media;

public abstract class UMediaObject {
    protected final String location;

    protected UMediaObject(String location) {
        this.location = location;
    }

    public boolean isUrlMedia() {
        return location != null && (location.startsWith("http://") || location.startsWith("https://"));
    }

    public String toUrl() {
        return location;
    }
}
