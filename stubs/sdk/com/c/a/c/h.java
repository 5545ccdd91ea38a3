// Stand-in for xUtils' ResponseInfo under its obfuscated name: a is the response body.
package com.c.a.c;

public class h<T> {
    public final T a;

    public h(T body) {
        a = body;
    }
}
