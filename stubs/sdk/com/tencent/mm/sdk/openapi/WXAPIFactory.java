// Stand-in for the WeChat SDK's WXAPIFactory (sign-in service, not rebuilt). As WeChat does, a sign-in request is
// answered by starting the app's <package>.wxapi.WXEntryActivity with the answer in its extras, which
// handleIntent passes to the handler. The answer is a cancel by the user unless a caller has handed in an
// authorization code with setNextResult; no code is made up.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "wxapi.resp.errCode";
    private static final String EXTRA_CODE = "wxapi.resp.code";
    private static final String EXTRA_STATE = "wxapi.resp.state";
    private static String nextResult;

    private WXAPIFactory() {
    }

    /** The authorization code the next sign-in answers with (one sign-in only); null answers as a cancel. */
    public static void setNextResult(String code) {
        nextResult = code;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (registeredAppId == null || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                String code = nextResult;
                nextResult = null;
                String pkg = app.getPackageName();
                app.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, code != null ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL)
                        .putExtra(EXTRA_CODE, code)
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
