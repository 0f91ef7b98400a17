package com.telsalio.patriarch.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telsalio.patriarch.model.event.EventWXLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat answers the login's auth request here. The answer is posted as EventWXLogin: the auth
 * code, or "-1" denied, "0" cancelled, "-2" any other error.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // The same app id LoginActivity registers.
    private static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // Not a WeChat answer: nothing to do here.
        if (!mApi.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            String code;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    code = ((SendAuth.Resp) resp).code;
                    // An answer without a code is an error too.
                    if (TextUtils.isEmpty(code)) code = "-2";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    code = "-1";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    code = "0";
                    break;
                default:
                    code = "-2";
                    break;
            }
            EventBus.getDefault().post(new EventWXLogin(code));
        }
        finish();
    }
}
