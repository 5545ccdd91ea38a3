// Stand-in for xUtils' HttpRequest.HttpMethod under its obfuscated name.
package com.c.a.c.b;

public enum d_2 {
    GET, POST
}
