// Stand-in for Umeng socialize's ShareMedia (sharing SDK, not rebuilt): the platforms used here.
package com.umeng.socialize.bean;

public enum ShareMedia {
    FACEBOOK
}
