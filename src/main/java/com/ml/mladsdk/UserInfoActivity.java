/*
 * Shows the signed-in user's profile, balances and invite code, lets the user bind an invite code,
 * and fills a banner slot with an ad chosen from a server-side configuration. Network calls run on
 * worker threads in postRequest and postRequestWithExtra, and their raw responses reach
 * messageHandler on the main thread tagged with a `what` code. The handler decodes the "enc"
 * envelope and either starts the ad waterfall or handles the invite result. The waterfall keeps
 * its state in pendingConfigs, currentConfig and adRequestId: loadNextAd takes one config at a
 * time, and each SDK failure calls it again until the list is empty. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, keeps the balances current and closes the
 * screen on an "exit" broadcast.
 */
package com.ml.mladsdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ml.mladsdk.config.AdConfigListBean;
import com.ml.mladsdk.config.CSJTTAdManagerHolder;
import com.ml.mladsdk.config.ChannelBean;
import com.ml.mladsdk.config.ConfigBean;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.config.MLADDataBean;
import com.ml.utils.DisplayUtils;
import com.ml.utils.RequestCodec;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity {

    private TextView codeView;
    private TextView copyView;
    private TextView moneyView;
    private TextView coinView;
    private ImageView withdrawalButton;
    private ImageView settingButton;
    private LinearLayout bannerContainer;
    private TextView appNameView;
    private ImageView coverView;
    private TextView appTitleView;
    private TextView coinNameView;
    private TextView moneyNameView;
    private CircleImageView avatarView;
    private TextView nameView;

    /**
     * Read from the launching intent's "data" extra and null when that extra is absent, in which
     * case the balances stay unset and no ad is requested; it is also passed on to
     * WithdrawalActivity and supplies the invite "source".
     */
    private MLWithdrawalParams withdrawalParams;
    /**
     * Replaced by a new dialog on every invite click; it is dismissed on a 200 invite result, by
     * its own back button and in onDestroy.
     */
    private Dialog inviteDialog;
    private View inviteView;
    private TTNativeExpressAd expressAd;
    private NativeAD nativeAd;
    /**
     * Request id from the latest ad-space response, sent with every show, click and error log so
     * those events tie back to that configuration request.
     */
    private String adRequestId;
    private BroadcastReceiver statusReceiver;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String encString = (String) msg.obj;
            // Stays empty when the response is not JSON or has no "enc" key, so cases 1 and 8 then
            // fail to parse and land in their catch blocks: case 1 returns silently and case 8
            // shows the failure toast.
            String responseBody = "";
            try {
                JSONObject object = new JSONObject(encString);
                if(object.has("enc")){
                    String enc = object.getString("enc");
                    // getString throws when "sign" is missing, which skips the decode and also
                    // leaves responseBody empty even though "enc" was present.
                    String sign = object.getString("sign");
                    responseBody = RequestCodec.decode(enc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (msg.what) {
                // ad space configuration
                case 1:
                    MLADParams params = new MLADParams();
                    try {
                        // Every field is read with a throwing getter, so one missing key anywhere,
                        // for example a channel without "Description", aborts the whole parse and
                        // no ad is loaded.
                        JSONObject jsonObject = new JSONObject(responseBody);
                        params.setResult(jsonObject.getInt("result"));
                        params.setMsg(jsonObject.getString("msg"));
                        params.setRequestId(jsonObject.getString("requestId"));
                        params.setTime(jsonObject.getLong("time"));
                        MLADDataBean adDataBean = new MLADDataBean();
                        adDataBean.setAdType(jsonObject.getJSONObject("data").getString("adType"));
                        adDataBean.setSpaceId(jsonObject.getJSONObject("data").getString("spaceId"));
                        adDataBean.setSpaceName(jsonObject.getJSONObject("data").getString("spaceName"));
                        adDataBean.setAdRequestId(jsonObject.getJSONObject("data").getString("adRequestId"));
                        List<AdConfigListBean> adConfigListBeanList = new ArrayList<>();
                        JSONArray adConfigListJsonArray = jsonObject.getJSONObject("data").getJSONArray("adConfigList");
                        // Configs are kept in the order the server lists them, and that order
                        // becomes the waterfall's priority.
                        for (int i = 0; i < adConfigListJsonArray.length(); i++) {
                            AdConfigListBean adConfigListBean = new AdConfigListBean();
                            JSONObject adData = (JSONObject) adConfigListJsonArray.get(i);
                            adConfigListBean.setConfigId(adData.getString("configId"));
                            ChannelBean channelBean = new ChannelBean();
                            channelBean.setId(adData.getJSONObject("channel").getString("Id"));
                            channelBean.setAppId(adData.getJSONObject("channel").getString("AppId"));
                            channelBean.setName(adData.getJSONObject("channel").getString("Name"));
                            channelBean.setCName(adData.getJSONObject("channel").getString("CName"));
                            channelBean.setChannelClass(adData.getJSONObject("channel").getString("ChannelClass"));
                            channelBean.setChannelConfig(adData.getJSONObject("channel").getString("ChannelConfig"));
                            channelBean.setDescription(adData.getJSONObject("channel").getString("Description"));
                            adConfigListBean.setChannel(channelBean);
                            ConfigBean configBean = new ConfigBean();
                            configBean.setCodeId(adData.getJSONObject("config").getString("CodeId"));
                            configBean.setOrientation(adData.getJSONObject("config").getString("Orientation"));
                            adConfigListBean.setConfig(configBean);
                            adConfigListBeanList.add(adConfigListBean);
                        }
                        adDataBean.setAdConfigList(adConfigListBeanList);
                        params.setData(adDataBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // A non-200 result returns before the pending list is touched, so leftovers
                    // from an earlier configuration stay as they are.
                    if (params.getResult() != 200) {
                        return;
                    }
                    adRequestId = params.getData().getAdRequestId();

                    // Cleared first so a new configuration replaces, rather than extends, whatever
                    // is left of a previous waterfall.
                    pendingConfigs.clear();
                    pendingConfigs.addAll(params.getData().getAdConfigList());
                    loadNextAd();
                    break;
                // invitation code result
                case 8:
                    try {
                        JSONObject inviteObject = new JSONObject(responseBody);
                        // Three outcomes: 200 means the code was bound, 3001 means the server asks
                        // the client to call another URL first, and anything else shows the
                        // server's message.
                        int result = inviteObject.getInt("result");
                        if (result == 200) {
                            // inviteDialog is set here because an invite submission can only start
                            // from the dialog's submit button.
                            inviteDialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Constant.SEND_ACTION);
                            // Broadcast to other listeners; this activity's own receiver also gets
                            // it but acts only on the "exit" type.
                            intent.putExtra("type", "bind_success");
                            LocalBroadcastManager.getInstance(UserInfoActivity.this).sendBroadcast(intent);
                            String message = inviteObject.getString("msg");
                            Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if (result == 3001) {
                            String extData = inviteObject.getJSONObject("data").getString("extData");
                            // The server supplies the target url, its postData and an extData
                            // object; the raw reply of that request comes back to this handler
                            // with extData in the message bundle.
                            postRequestWithExtra(inviteObject.getJSONObject("data").getString("url"), inviteObject.getJSONObject("data").getString("postData"), extData, Constant.LOOPCALLBACKOTHER);
                        } else {
                            String message = inviteObject.getString("msg");
                            Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(UserInfoActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                // raw response of the external request, merged with its extra data and sent back
                case 5:
                    String extra = msg.getData().getString("extra");
                    try {
                        // Parses the undecoded response, because it comes from the URL named by
                        // the server rather than inside the "enc" envelope.
                        JSONObject callbackObject = new JSONObject(encString);
                        HashMap<String, String> callbackData = new HashMap<>();
                        Iterator iterator = callbackObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            callbackData.put(key, callbackObject.get(key).toString());
                        }
                        // Extra keys are added after the response keys, so on a clash the extData
                        // value wins: a response {"a":"1"} with extra {"a":"2"} sends a=2.
                        JSONObject extraObject = new JSONObject(extra);
                        Iterator extraIterator = extraObject.keys();
                        while (extraIterator.hasNext()) {
                            String key = extraIterator.next().toString();
                            callbackData.put(key, extraObject.get(key).toString());
                        }
                        // Posted under the same what code as submitInviteCode, so the server's
                        // reply goes through the same invite-result handling and can close the
                        // dialog or ask for another round.
                        postRequest(Constant.BASE_SERVER_URL, RequestCodec.buildParams(callbackData, "g1/callback"), Constant.INVITIONCODE);
                    } catch (JSONException e) {
                        Toast.makeText(UserInfoActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        avatarView = findViewById(R.id.iv_head);
        nameView = findViewById(R.id.tv_name);
        codeView = findViewById(R.id.tv_code);
        copyView = findViewById(R.id.tv_copy);
        coinView = findViewById(R.id.tv_coin);
        moneyView = findViewById(R.id.tv_money);
        coinNameView = findViewById(R.id.tv_coin_name);
        moneyNameView = findViewById(R.id.tv_money_name);
        withdrawalButton = findViewById(R.id.iv_withdrawal);
        settingButton = findViewById(R.id.iv_setting);
        bannerContainer = findViewById(R.id.banner_view);
        appNameView = findViewById(R.id.tv_app_name);
        coverView = findViewById(R.id.iv_cover);
        appTitleView = findViewById(R.id.tv_app_title);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });

        inviteView = findViewById(R.id.tv_invite);
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInviteDialog();
            }
        });
        withdrawalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, WithdrawalActivity.class);
                intent.putExtra("data", withdrawalParams);
                startActivity(intent);
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the same user code that onStart shows in codeView.
                ClipData clip = ClipData.newPlainText("Label", MLADSDK.getInstance().getUserParams().getData().getUserCode());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(UserInfoActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        });
        // The balances, currency names, invite visibility and ad space name all come from this
        // extra.
        withdrawalParams = (MLWithdrawalParams) getIntent().getSerializableExtra("data");
        if (withdrawalParams != null) {
            coinView.setText(withdrawalParams.getCurrentCoinDict().getCoinAmount());
            moneyView.setText(withdrawalParams.getCurrentMoneyDict().getMoneyAmount());
            coinNameView.setText(withdrawalParams.getCurrentCoinDict().getCoinName());
            moneyNameView.setText(withdrawalParams.getCurrentMoneyDict().getMoneyName());
            if (withdrawalParams.isShowInvite()) {
                inviteView.setVisibility(View.VISIBLE);
            } else {
                inviteView.setVisibility(View.GONE);
            }
            // The ad is requested only when the params are present; its configuration comes back
            // through messageHandler.
            loadSpaceAd(withdrawalParams.getAdName());
        }
        // Registered after the views are bound, since the receiver writes to coinView and
        // moneyView.
        registerStatusReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would outlive its window, so it is
        // dismissed here.
        if (inviteDialog != null) {
            inviteDialog.dismiss();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Pairs with the registration in onCreate; the receiver would otherwise keep a reference
        // to this activity.
        localBroadcastManager.unregisterReceiver(statusReceiver);
    }

    private void registerStatusReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the "exit" type acts on SEND_ACTION; other types such as "bind_success",
                // which this activity sends itself, are ignored.
                if (intent.getAction().equals(Constant.SEND_ACTION)) {
                    String type = intent.getStringExtra("type");
                    if (type.equals("exit")) {
                        UserInfoActivity.this.finish();
                    }
                } else if (intent.getAction().equals(Constant.RECEIVE_ACTION)) {
                    // RECEIVE_ACTION carries the new coin amount as "num" and the money balance as
                    // "balance".
                    String coin = intent.getStringExtra("num");
                    String reward = intent.getStringExtra("balance");
                    coinView.setText(coin);
                    moneyView.setText(reward);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.SEND_ACTION);
        filter.addAction(Constant.RECEIVE_ACTION);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(statusReceiver, filter);
    }

    /**
     * Asks the server for the configuration of one ad space; the reply arrives at the
     * ad-configuration case, which fills pendingConfigs and starts loadNextAd.
     */
    public void loadSpaceAd(String adName) {
        HashMap<String, String> data = new HashMap<>();
        data.put("spaceName", adName);
        String postdata = RequestCodec.buildParams(data, Constant.AD_SERVICE);
        postRequest(Constant.BASE_SERVER_URL, postdata, Constant.ADCODE);
    }

    public void submitInviteCode(String inviteCode) {
        HashMap<String, String> data = new HashMap<>();
        data.put("code", inviteCode);
        // The "source" key is always sent and falls back to an empty string when the params or
        // their source are missing.
        if (withdrawalParams != null && !TextUtils.isEmpty(withdrawalParams.getSource())) {
            data.put("source", withdrawalParams.getSource());
        } else {
            data.put("source", "");
        }
        String postdata = RequestCodec.buildParams(data, Constant.INVITATION_SERVICE);

        postRequest(Constant.BASE_SERVER_URL, postdata, Constant.INVITIONCODE);
    }

    /**
     * Starts one thread per call, so concurrent requests carry no ordering between their replies.
     */
    private void postRequest(final String apiUrl, final String postData, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseMsg = RequestCodec.post(apiUrl, postData);
                    Message message = new Message();
                    message.what = what;
                    message.obj = responseMsg;
                    // sendMessage queues the reply on the main thread, where messageHandler may
                    // touch views.
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    // Only invite submission failures are shown to the user; a failed ad
                    // configuration request leaves the banner empty without notice.
                    if (what == Constant.INVITIONCODE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UserInfoActivity.this, "提交失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same as postRequest but carries extra in the message Bundle, because msg.obj already holds
     * the response.
     */
    private void postRequestWithExtra(final String apiUrl, final String postData, final String extra, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseMsg = RequestCodec.post(apiUrl, postData);
                    Message message = new Message();
                    message.what = what;
                    message.obj = responseMsg;
                    Bundle bundle = new Bundle();
                    bundle.putString("extra", extra);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only failures of the server-requested call show a toast; the check
                            // runs on the UI thread alongside it.
                            if (what == Constant.LOOPCALLBACKOTHER) {
                                Toast.makeText(UserInfoActivity.this, "提交失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.theme_color));
        }
        // Runs on every start so the profile is current again when the user returns from another
        // screen.
        if (MLADSDK.getInstance().getUserParams() != null) {
            // An empty avatar leaves the layout's default image, and an empty nickname falls back
            // to the user name.
            if (!MLADSDK.getInstance().getUserParams().getData().getAvatar().equals("")) {
                Glide.with(this).load(MLADSDK.getInstance().getUserParams().getData().getAvatar()).into(avatarView);
            }
            if (!MLADSDK.getInstance().getUserParams().getData().getNickName().equals("")) {
                nameView.setText(MLADSDK.getInstance().getUserParams().getData().getNickName());
            } else {
                nameView.setText(MLADSDK.getInstance().getUserParams().getData().getUserName());
            }
            codeView.setText("邀请码:" + MLADSDK.getInstance().getUserParams().getData().getUserCode());
        }
    }

    private void showInviteDialog() {
        // A new dialog is built on each call and overwrites the field, so only the most recent one
        // is tracked.
        inviteDialog = new Dialog(this, R.style.ChooseImageDialogTheme);
        View inflate = View.inflate(this, R.layout.dialog_code, null);
        final EditText editText = inflate.findViewById(R.id.et_code);
        View submitButton = inflate.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected, and the trimmed value is what gets submitted.
                if (editText.getText().toString().trim().equals("")) {
                    Toast.makeText(UserInfoActivity.this, "请输入邀请码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String inviteCode = editText.getText().toString().trim();
                // The dialog stays open until the invite result case sees result 200.
                submitInviteCode(inviteCode);
            }
        });
        inflate.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inviteDialog.dismiss();
            }

        });
        inviteDialog.setContentView(inflate);
        inviteDialog.show();
    }

    TTAdNative bannerAdNative;

    /**
     * Configs still to try, in server order; loadNextAd always takes from the front.
     */
    private List<AdConfigListBean> pendingConfigs = new ArrayList<>();
    /**
     * Config being tried now; show, click and error logs are attributed to its configId.
     */
    private AdConfigListBean currentConfig;

    private void loadNextAd() {
        InitParams.AppIdConfig config = MLADSDK.getInstance().getInitParams().getData();
        InitParams.AppIdConfig.AdPlatforms platforms = config.getAdPlatforms();
        // When the list runs out, "error" is logged once for the last config tried; if nothing was
        // ever tried, currentConfig is null and nothing is logged.
        if (pendingConfigs == null || pendingConfigs.size() == 0) {
            if (currentConfig != null) {
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "error");
            }
            return;
        }
        // Takes the first entry and removes it: with [A, B, C], A is tried, then B on failure, and
        // after C fails the list is empty and the error is logged with C's configId.
        currentConfig = pendingConfigs.get(0);
        pendingConfigs.remove(currentConfig);
        // The channel class picks which SDK serves the ad, using the app id that the SDK's init
        // params hold for that platform.
        if (currentConfig.getChannel().getChannelClass().equals("ByteDance")) {
            loadBannerAd(platforms.getByteDance().getAppId(), currentConfig.getConfig().getCodeId());
        } else if (currentConfig.getChannel().getChannelClass().equals("GDT")) {
            loadNativeAd(platforms.getGdt().getAppId(), currentConfig.getConfig().getCodeId());
        } else {
            // Unknown channel classes are skipped by recursing straight to the next config.
            loadNextAd();
        }
    }

    private void loadBannerAd(String appId, String blockId) {
        bannerAdNative = CSJTTAdManagerHolder.getInstance(this, appId).createAdNative(this);
        // The accepted express size is converted to dp from the container's pixel size at call
        // time, so it matches whatever layout the container has then.
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(blockId).setSupportDeepLink(true).setAdCount(1)
                .setExpressViewAcceptedSize(DisplayUtils.px2dp(this, bannerContainer.getWidth()), (DisplayUtils.px2dp(this, bannerContainer.getHeight())))
                .setImageAcceptedSize(640, 400);
        AdSlot adSlot = builder.build();
        bannerAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error moves the waterfall on to the next config.
                loadNextAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    loadNextAd();
                    return;
                }
                // Only the first ad is used, and its listener is bound before render so the render
                // and show callbacks reach it.
                expressAd = ads.get(0);
                bindExpressListener(expressAd);
                expressAd.render();
            }
        });
    }

    private void bindExpressListener(TTNativeExpressAd expressAd) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // Logs use currentConfig as it stands when the callback fires.
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "click");
            }

            @Override
            public void onAdShow(View view, int type) {
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "show");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Replaces the container's contents with the rendered view.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
    }

    private void loadNativeAd(String appId, String placementId) {
        // Unlike the express branch, this path fills views already in the layout (cover, title,
        // name and the btn_create button inside bannerContainer) instead of adding a view, and it
        // sends no uploadAdLog events.
        nativeAd = new NativeAD(this, appId, placementId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // An empty result does nothing and does not advance the waterfall.
                if (list.size() > 0) {
                    final NativeADDataRef adData = list.get(0);
                    Glide.with(UserInfoActivity.this).load(adData.getImgUrl()).into(coverView);
                    final Button createView = bannerContainer.findViewById(R.id.btn_create);
                    appTitleView.setText(adData.getDesc());
                    appNameView.setText(adData.getTitle());
                    createView.setText(buttonTextFor(adData));
                    // Exposure is reported against the whole container, and clicks are forwarded
                    // only from the button.
                    adData.onExposured(bannerContainer);
                    createView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adData.onClicked(v);
                        }
                    });
                }
            }

            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
            }
        });
        // Requests a single ad; only the first entry is used in onADLoaded.
        nativeAd.loadAD(1);
    }

    /**
     * Picks the button label from the ad's kind and, for app ads, from its install or download
     * status.
     */
    private String buttonTextFor(NativeADDataRef adItem) {
        // A null ad gets a placeholder label.
        if (adItem == null) {
            return "……";
        }
        // 非下载类广告
        if (!adItem.isAPP()) {
            return "查看详情";
        }
        // 下载类广告
        int appStatus = adItem.getAPPStatus();
        // Each listed status maps to its own label; for status 4 the progress is appended when
        // above zero, so progress 37 gives "下载中37%" and progress 0 gives plain "下载中".
        switch (appStatus) {
            case 0:
                return "点击下载";

            case 1:
                return "点击启动";

            case 2:
                return "点击更新";

            case 4:
                return adItem.getProgress() > 0 ? "下载中" + adItem.getProgress() + "%" : "下载中";

            case 8:
                return "下载完成";

            case 16:
                return "下载失败,点击重试";

            // Statuses not listed get the same label as non-app ads.
            default:
                return "查看详情";
        }
    }
}
