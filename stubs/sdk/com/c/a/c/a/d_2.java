// Stand-in for xUtils' RequestCallBack under its obfuscated name: a(h) is onSuccess, a(b_2, String) onFailure.
package com.c.a.c.a;

import com.c.a.b.b_2;
import com.c.a.c.h;

public abstract class d_2<T> {
    public abstract void a(h<T> responseInfo);

    public abstract void a(b_2 error, String message);
}
