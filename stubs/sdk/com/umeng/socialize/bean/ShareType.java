// Stand-in for Umeng socialize's ShareType.
package com.umeng.socialize.bean;

public enum ShareType {
    NORMAL, SHAKE
}
