// Stand-in for the QQ SDK's IUiListener under its obfuscated name: a(Object) is onComplete, a(d_2) onError.
package com.tencent.tauth;

public interface b_2 {
    void a(Object response);

    void a(d_2 error);

    void onCancel();
}
