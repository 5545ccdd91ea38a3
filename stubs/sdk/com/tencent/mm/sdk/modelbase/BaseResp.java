// Stand-in for the WeChat SDK's BaseResp: WeChat's answer; errCode 0 is success, -2 a cancel by the user.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
