// Stand-in for xUtils' RequestParams under its obfuscated name: a(name, value) adds a header, b(name, value) a
// body parameter (the query of a GET).
package com.c.a.c;

import java.util.ArrayList;
import java.util.List;

public class f {
    public final List<String[]> headers = new ArrayList<String[]>();
    public final List<String[]> bodyParams = new ArrayList<String[]>();

    public void a(String name, String value) {
        headers.add(new String[] {name, value});
    }

    public void b(String name, String value) {
        bodyParams.add(new String[] {name, value});
    }
}
