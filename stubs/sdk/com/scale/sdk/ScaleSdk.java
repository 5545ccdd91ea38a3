// Stand-in for the scale SDK's ScaleSdk (outside library, not served): the next user id is not used.
package com.scale.sdk;

public class ScaleSdk {
    public static boolean useNextUserId() {
        return false;
    }
}
