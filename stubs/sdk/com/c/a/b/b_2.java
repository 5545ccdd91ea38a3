// Stand-in for xUtils' HttpException under its obfuscated name: a() is the HTTP status (0 when no answer came).
package com.c.a.b;

public class b_2 extends Exception {
    private final int code;

    public b_2(int code, String message) {
        super(message);
        this.code = code;
    }

    public int a() {
        return code;
    }
}
