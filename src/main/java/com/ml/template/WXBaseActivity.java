/*
 * Receives WeChat callback intents and passes them to an IWXAPI built with the app id from the SDK
 * init params. That IWXAPI calls back onResp, which rebroadcasts the result through
 * LocalBroadcastManager and then finishes the activity. A successful SendAuth response broadcasts
 * its code under WECHAT_AUTH_ACTION with the extra WeChatCode. Any other successful response
 * broadcasts share success, while user cancel and auth denied both broadcast the share-fail
 * action. For any other error code nothing is broadcast and the activity stays open.
 */
package com.ml.template;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.R;
import com.ml.mladsdk.config.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WXBaseActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent uses it and so relies on onCreate having run first.
     */
    private IWXAPI wxApi;
    private WeakHandler weakHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        initWxApi();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only an auth response carries a code to forward; every other successful response
                // counts as a finished share.
                if (baseResp instanceof SendAuth.Resp) {
                    String wxCode = ((SendAuth.Resp) baseResp).code;
                    Intent wxCodeIntent = new Intent();
                    wxCodeIntent.setAction(Constant.WECHAT_AUTH_ACTION);
                    wxCodeIntent.putExtra("WeChatCode", wxCode);
                    LocalBroadcastManager.getInstance(WXBaseActivity.this).sendBroadcast(wxCodeIntent);
                    WXBaseActivity.this.finish();
                } else {//分享
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Constant.WECHAT_SHARE_SUCCESS_ACTION);
                    LocalBroadcastManager.getInstance(WXBaseActivity.this).sendBroadcast(shareIntent);
                    WXBaseActivity.this.finish();
                }
                break;
            // Cancel and denial send the same share-fail action even after a login request, so
            // receivers cannot tell from the action alone which kind of request failed.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Intent cancelIntent = new Intent();
                cancelIntent.setAction(Constant.WECHAT_SHARE_FAIL_ACTION);
                LocalBroadcastManager.getInstance(WXBaseActivity.this).sendBroadcast(cancelIntent);
                WXBaseActivity.this.finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Intent failIntent = new Intent();
                failIntent.setAction(Constant.WECHAT_SHARE_FAIL_ACTION);
                LocalBroadcastManager.getInstance(WXBaseActivity.this).sendBroadcast(failIntent);
                WXBaseActivity.this.finish();
                break;
        }

    }

    private static class WeakHandler extends Handler {

        private final WeakReference<WXBaseActivity> activityRef;

        public WeakHandler(WXBaseActivity activity) {
            activityRef = new WeakReference<WXBaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    private void initWxApi() {
        // Needs the SDK init params to hold a WeChat channel config; the last argument turns
        // signature checking off.
        wxApi = WXAPIFactory.createWXAPI(this, MLADSDK.getInstance().getInitParams().getData().getChannelConfigs().getWeChat().getAppId(), false);
        weakHandler = new WeakHandler(this);
        // The launching intent is handled at once, so a response can finish the activity while
        // onCreate is still running.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when the running activity is
        // reused.
        this.setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


}
