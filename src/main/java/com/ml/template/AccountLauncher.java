/*
 * Starts a WeChat login with the app id read from the SDK's init params, which must already be
 * loaded because every step of that chain is dereferenced. The API is registered under the same id
 * the request goes out with. If WeChat is not installed, it only shows a toast and sends nothing.
 */
package com.ml.template;

import android.app.Activity;
import android.widget.Toast;

import com.ml.mladsdk.MLADSDK;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录. WeChat answers WXEntryActivity, which broadcasts the code (WECHAT_AUTH_ACTION).
 */
public class AccountLauncher {

    public static void authorize(Activity activity) {
        String APP_ID = MLADSDK.getInstance().getInitParams().getData().getChannelConfigs().getWeChat().getAppId();
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        wxapi.registerApp(APP_ID);
        if (wxapi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = String.valueOf(System.currentTimeMillis());
            wxapi.sendReq(req);
        } else {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
