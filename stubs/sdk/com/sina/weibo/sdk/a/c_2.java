// Stand-in for the Weibo SDK's WeiboAuthListener under its obfuscated name: a(Bundle) is onComplete, a(b_2)
// onWeiboException.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c_2 {
    void a(Bundle values);

    void a(com.sina.weibo.sdk.c.b_2 error);

    void onCancel();
}
