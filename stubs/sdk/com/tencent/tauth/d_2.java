// Stand-in for the QQ SDK's UiError under its obfuscated name.
package com.tencent.tauth;

public class d_2 {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
