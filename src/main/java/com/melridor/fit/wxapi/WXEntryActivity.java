/*
 * Receives WeChat SDK callbacks for the app. onCreate passes its launch intent to the
 * application's shared IWXAPI, which dispatches back to onReq or onResp. onResp treats every
 * response as a login (SendAuth) response. It stores the returned code as the session token and
 * closes the screen without a transition animation.
 */
package com.melridor.fit.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.melridor.fit.MelriDorFitApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = ((MelriDorFitApplication)getApplication()).getWxApi();
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        final SendAuth.Resp resp = (SendAuth.Resp) baseResp; //最后返回码
        this.overridePendingTransition(0, 0);//去除微信的动画
        ((MelriDorFitApplication)getApplication()).setSessionToken(resp.code);//保存回调码
        this.finish();
    }

}
