// Stand-in for Umeng socialize's ResType: resource types looked up by name.
package com.umeng.socialize.common;

public enum ResType {
    DRAWABLE("drawable");

    final String type;

    ResType(String type) {
        this.type = type;
    }
}
