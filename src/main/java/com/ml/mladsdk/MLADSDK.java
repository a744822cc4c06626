/*
 * Singleton that runs an Android ad and account SDK on top of a host Activity. Every server call
 * is posted from its own background thread, and each reply comes back to one Handler that picks
 * its branch from a request code. From there the class drives init, guest, WeChat and
 * token-refresh login, channel binding, real-name and phone binding, withdrawals, invitations,
 * feedback, ad overlays and WeChat sharing. init must run first: its reply supplies the public key
 * that later signature checks and the guest password rely on. Each request type keeps its listener
 * in a field, so the most recent caller of that type receives the result.
 */
package com.ml.mladsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ml.mladsdk.config.AdConfigListBean;
import com.ml.mladsdk.config.AdVideoView;
import com.ml.mladsdk.config.ChannelBean;
import com.ml.mladsdk.config.ConfigBean;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.config.MLADDataBean;
import com.ml.mladsdk.config.Position;
import com.ml.mladsdk.dialog.BingDialog;
import com.ml.mladsdk.dialog.TipDialog;
import com.ml.mladsdk.dialog.VerifiedDialog;
import com.ml.mladsdk.listener.AdShareListener;
import com.ml.mladsdk.listener.AdViewRemoveClickListener;
import com.ml.mladsdk.listener.AutoLoginListener;
import com.ml.mladsdk.listener.BindInvitationListener;
import com.ml.mladsdk.listener.BindListener;
import com.ml.mladsdk.listener.UploadFeedBackListener;
import com.ml.mladsdk.listener.UploadListener;
import com.ml.mladsdk.listener.WithdrawalCallBackListener;
import com.ml.template.AccountLauncher;
import com.ml.template.WeChatShare;
import com.ml.utils.PhoneIUtils;
import com.ml.utils.FileUtils;
import com.ml.utils.HashUtils;
import com.ml.utils.PrefsUtils;
import com.ml.utils.PropertiesUtils;
import com.ml.utils.RequestCodec;
import com.ml.utils.SignUtils;
import com.report.mladsdk.MLAdReportSDK;
import com.report.sdk.permission.PermissionCallback;
import com.report.sdk.permission.PermissionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all SDK state in one instance. The Handler field is created together with the instance, so
 * the first getInstance call must come from a thread that has a Looper, and every reply is then
 * handled on that thread.
 */
public class MLADSDK {
    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same listeners,
     * maps and login state.
     */
    private static MLADSDK instance;
    /**
     * Set only by init. Nearly every method uses it for toasts, dialogs, the decor view and
     * runOnUiThread, so calls made before init fail on a null reference.
     */
    private Activity activity;
    /**
     * Developer properties, loaded once by initSdkParams. getAppKey, getAppId, getPackageName,
     * getPackId and getAppName read from it and fall back to empty or zero while it is null.
     */
    private MLSDKParams sdkParams;
    /**
     * These strings are compared verbatim with the adType field of an ad-config reply in the
     * handler's ad case, so they must match the server's text character for character.
     */
    private static final String AD_DRAW = "Draw信息流";
    private static final String AD_INFORMATION = "信息流";
    private static final String AD_VIDEO = "激励视频";

    private static final String AD_BANNER = "Banner";
    private static final String AD_OPENSCREEN = "开屏广告";
    private static final String AD_INTERSTITIAL = "插屏";
    private static final String AD_RENDER = "全屏视频";
    /**
     * Called only after a successful init reply has been parsed. Failed init replies show a retry
     * dialog instead of calling it.
     */
    private AdInitListener initListener;

    private MLUserParams userParams;
    private InitParams initParams;
    private AdLoginListener adLoginListener;
    /**
     * Receives login results from the WeChat and login-view paths and from loginOrRefresh. The
     * login and refresh cases notify it together with adLoginListener.
     */
    private AdLoginListener secondLoginListener;
    /**
     * When non-null, it takes a successful refresh reply by itself and returns early.
     * loginOrRefresh nulls it so that its refresh result reaches secondLoginListener instead.
     */
    private AutoLoginListener autoLoginListener;
    private BindListener bindListener;
    private BindInvitationListener bindInvitationListener;
    private UploadListener uploadListener;
    private UploadListener bindPhoneListener;
    private UploadListener sendCodeListener;
    private UploadFeedBackListener feedbackListener;

    private BroadcastReceiver wechatReceiver;
    private WithdrawalCallBackListener withdrawalListener;
    /**
     * Stays null until the init reply reaches the handler's init case, which creates it before
     * parsing. The ad cases use its non-null state as a sign that init has replied.
     */
    private Map<String, String> channelAppIds;
    /**
     * Keyed by ad space name, as sent in the spaceName request field and echoed back in the reply.
     * The ad cases look up the listener here by that name, so the map must exist before any ad
     * reply arrives.
     */
    private Map<String, AdSdkListener> adSdkListeners;
    /**
     * Screen positions keyed by ad space name. Interstitial replies are shown only for spaces that
     * have an entry here.
     */
    private Map<String, Position> adPositions;
    /**
     * Preloaded interstitial views keyed by space name. It is created only in setAdPosition, and
     * showInterstitialReAd and hideInterstitial read it without a null check.
     */
    private HashMap<String, InterstitialReAdView> interstitialReAdViews;
    private AdShareListener shareListener;
    /**
     * At most one non-preloaded interstitial is kept here. showInterstitialAd removes the previous
     * one from the window before adding a new one.
     */
    private InterstitialAdView interstitialAdView;
    /**
     * Kept so that a successful WeChat login from the auth broadcast can take the full-screen
     * login view off the window.
     */
    private LoginView loginView;
    /**
     * 0 makes a WeChat auth broadcast log in through loginByChannel; 1 makes it bind the account
     * through bindChannel, but only while bindPending is true.
     */
    private int loginMode = 0;
    /**
     * 0 reports withdrawal errors through a tip dialog; any other value passes them to
     * withdrawalListener.onError.
     */
    private int withdrawMode = 0;

    /**
     * Read only when a withdrawal request fails or its reply reports an error, so it must be set
     * before withdraw is called.
     */
    public void setWithdrawMode(int withdrawMode) {
        this.withdrawMode = withdrawMode;
    }

    /**
     * The receiver reads it at the moment a WeChat auth broadcast arrives. loginWeChat, bindWeChat
     * and the withdraw bind prompt also overwrite it.
     */
    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public int getLoginMode() {
        return loginMode;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static MLADSDK getInstance() {
        if (instance == null) {
            instance = new MLADSDK();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Starts the SDK: it loads developer properties, remembers the Activity and listener, starts
     * the report SDK, then sends the init request. With READ_PHONE_STATE already granted the
     * request goes out at once; otherwise three permissions are requested first.
     */
    public void init(Activity activity, AdInitListener listener) {
        // Uses the parameter rather than the field, so it works even though this.activity is
        // assigned on the next line. It loads properties only on the first init.
        initSdkParams(activity);
        this.activity = activity;
        this.initListener = listener;
        MLAdReportSDK.getInstance().init(activity);
        // The init request goes out in every case. Only the timing changes: at once, or after the
        // user answers the permission prompt.
        if (PermissionManager.hasPermission(activity, new String[]{"android.permission.READ_PHONE_STATE"})) {
            sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.INIT_SERVICE), Constant.INITCODE);
        } else {
            PermissionManager.askForPermission(activity, new String[]{"android.permission.READ_PHONE_STATE",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"},
                    new PermissionCallback() {
                        // Granting and refusing both lead to the same init request, so a refusal
                        // does not stop initialisation.
                        @Override
                        public void permissionGranted() {
                            sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.INIT_SERVICE), Constant.INITCODE);
                        }

                        @Override
                        public void permissionRefused() {
                            sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.INIT_SERVICE), Constant.INITCODE);
                        }
                    });
        }
    }

    /**
     * Requires a finished init. Without initParams it shows the init-retry dialog on the UI thread
     * and returns. Type 0 is a guest login, type 1 starts WeChat authorisation, and any other type
     * does nothing.
     */
    public void login(int type, AdLoginListener listener) {
        // initParams is set only when the init reply carries result 200, so a failed or still
        // pending init ends up here.
        if (initParams == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRetryDialog(0, "初始化失败,请重试");
                }
            });
            return;
        }
        // 0: guest login, 1: WeChat login
        if (type == 0) {
            loginGuest(listener);
        } else if (type == 1) {
            loginWeChat(listener);
        }
    }

    /**
     * Checks only for a stored token. The token is written by successful login and refresh replies
     * and is never cleared in this class.
     */
    public boolean isLoggedIn() {
        return !PrefsUtils.get("userToken", "").equals("");
    }

    /**
     * Sends the refresh request. Its reply goes to this listener alone and skips the other login
     * listeners.
     */
    public void autoLogin(AutoLoginListener listener) {
        this.autoLoginListener = listener;
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
    }

    /**
     * Refreshes a stored token, or starts a fresh login when none exists. Like login, it first
     * requires initParams from a successful init.
     */
    public void loginOrRefresh(AdLoginListener listener) {
        if (initParams == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRetryDialog(0, "初始化失败,请重试");
                }
            });
            return;
        }
        // An empty token means no earlier login succeeded on this device. Bit 8 of the init flag
        // picks guest login over the interactive login view; for example, flag 9 has the bit set
        // and flag 1 does not.
        if (PrefsUtils.get("userToken", "").equals("")) {
            // flag bit 8 forces a guest login instead of the login view
            if ((initParams.getData().getFlag() & 8) == 8) {
                loginGuest(listener);
            } else {
                showLoginView(listener);
            }
        } else {
            // autoLoginListener is cleared so that the refresh handler skips its early return and
            // calls secondLoginListener.
            this.secondLoginListener = listener;
            this.autoLoginListener = null;
            sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
        }
    }

    /**
     * Logs in as a device guest. The password is a hash of "guest@" plus the device IMEI,
     * encrypted with the init public key, so init must already have supplied the key.
     */
    public void loginGuest(AdLoginListener listener) {
        this.adLoginListener = listener;
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", "Local");
        map.put("ch_username", "guest");
        // getDeviceImei may read or write external storage and query the phone, and it runs here
        // on the caller's thread.
        map.put("ch_password", SignUtils.encrypt(HashUtils.hash("guest@" + getDeviceImei(activity)), getPublicKey(), "utf-8"));
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
    }

    /**
     * Sends a third-party login code, such as the WeChat auth code delivered by the receiver. The
     * reply goes through the same login case as the guest login.
     */
    public void loginByChannel(String channel, String code, AdLoginListener listener) {
        this.adLoginListener = listener;
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("ch_code", code);
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
    }

    /**
     * Sets loginMode to 0 before authorising, so the auth broadcast that comes back is treated as
     * a login and not a bind.
     */
    public void loginWeChat(AdLoginListener listener) {
        this.secondLoginListener = listener;
        loginMode = 0;
        AccountLauncher.authorize(activity);
    }

    /**
     * Binds a third-party account to the current user. On a successful reply the handler updates
     * the cached WeChat bind id and broadcasts a bind-success action.
     */
    public void bindChannel(String channel, String code, BindListener listener) {
        this.bindListener = listener;
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("ch_code", code);
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.LOGIN_BY_BING), Constant.BINGCODE);
    }

    /**
     * Checks the gateway and the cached bind info before sending a withdrawal request. Only WeChat
     * goes through; AliPay passes the first check but is refused further down. Without a WeChat
     * bind, the user is asked to authorise, and the withdrawal is not retried automatically
     * afterwards.
     */
    public void withdraw(final Activity activity, String money, String cashId, final String gateway, String extData, WithdrawalCallBackListener listener) {
        // Any gateway other than the two known ones fails at once. For example, "Bank" produces an
        // error message that contains the gateway name.
        if (!gateway.equals("WeChat") && !gateway.equals("AliPay")) {
            if (listener != null) {
                listener.onError("暂不支持" + gateway + "提现");
            }
            return;
        }
        // userParams comes only from a successful login or refresh reply, so a withdrawal before
        // login ends here.
        if (userParams == null || userParams.getData().getBindInfo() == null) {
            if (listener != null) {
                listener.onError("初始化获取提现基础信息失败");
            }
            return;
        }
        if (gateway.equals("WeChat")) {
            // An empty WeChat bind id means no account is bound yet. The bind-info object always
            // exists after login, but its WeChat value is set only when the reply's bindInfo
            // contains it.
            if (TextUtils.isEmpty(userParams.getData().getBindInfo().getWeChat())) {
                final TipDialog tipDialog = new TipDialog(activity);
                tipDialog.setTitleVis(false);
                tipDialog.setTv_desc("请先绑定账号后再尝试提现");
                tipDialog.setOnSubmitListener(new TipDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit() {
                        // Switches the next auth broadcast into bind mode and arms bindPending.
                        // The receiver then calls bindChannel with whatever bindListener is stored
                        // at that moment.
                        loginMode = 1;
                        bindPending = true;
                        AccountLauncher.authorize(activity);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                tipDialog.setTv_cancel("取消");
                tipDialog.setTv_submit("前往");
                tipDialog.show();
            } else {
                requestWithdraw(money, cashId, gateway, extData, listener);
            }
        } else {
            // The AliPay branch: it passed the gateway check but is refused here with its own
            // message.
            if (listener != null) {
                listener.onError("暂不支持支付宝提现");
            }
        }
    }

    /**
     * Sends the withdrawal without the gateway and bind checks that withdraw performs. The
     * listener is stored for the withdrawal reply and its follow-up callback round.
     */
    public void requestWithdraw(String money, String cashId, String gateway, String extData, WithdrawalCallBackListener listener) {
        this.withdrawalListener = listener;
        HashMap<String, String> map = new HashMap<>();
        map.put("money", money);
        map.put("cashId", cashId);
        map.put("extData", extData);
        map.put("gateway", gateway);
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.WITHDRAWAL_PATH), Constant.WITHDRAWALCODE);
    }

    /**
     * Requests an ad config for a space. The reply is matched back to the listener and position
     * registered under the same name.
     */
    public void loadAd(String spaceId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("spaceName", spaceId);
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.AD_SERVICE), Constant.ADCODE);
    }

    /**
     * Same request as loadAd, but with a different request code, so its reply goes to a different
     * handler case.
     */
    public void loadBannerAd(String spaceId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("spaceName", spaceId);
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.AD_SERVICE), Constant.ADBANNERCODE);
    }

    /**
     * Uses a separate upload server. The handler and the failure path have no case for code 100,
     * so the reply and any network error are both ignored.
     */
    public void uploadAdLog(String adRequestId, String configId, String logType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("adRequestId", adRequestId);
        map.put("configId", configId);
        map.put("logType", logType);
        sendRequestAsync(Constant.BASE_AD_UPLOAD_SERVER_URL, RequestCodec.buildParams(map, Constant.AD_UPLOAD_LOG), 100);
    }

    /**
     * Dispatches by type: 0 is real-name with the fullname and idCard keys, 1 is phone binding
     * with phoneNumber, phoneCode and verifyCode, and 2 is a verify-code send with sendTo and
     * codeType. Other types do nothing and keep the old listeners.
     */
    public void upload(int type, Map<String, String> map, UploadListener listener) {
        switch (type) {
            case 0:
                uploadListener = listener;
                submitRealname(map.get("fullname"), map.get("idCard"));
                break;
            case 1:
                bindPhoneListener = listener;
                submitBindPhone(map.get("phoneNumber"), map.get("phoneCode"), map.get("verifyCode"));
                break;
            case 2:
                sendCodeListener = listener;
                sendVerifyCode(map.get("sendTo"), map.get("codeType"));
                break;
            default:
                break;
        }
    }

    /**
     * Rejects empty fields with a toast before anything is sent, so the listener is not called in
     * that case.
     */
    public void submitRealname(String fullname, String idCard) {
        if (fullname.equals("")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (idCard.equals("")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请输入真实证件信息", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("fullname", fullname);
        map.put("idCard", idCard);
        // Writes the values into the cached user data before the server confirms them, so
        // getFullname and getIdCard show them at once. Every failure path in the handler sets them
        // back to empty.
        setFullname(fullname);
        setIdCard(idCard);
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.USER_REALNAME), Constant.REALNAME);
    }

    /**
     * Checks the fields in a fixed order: number, area code, number format, verify code. Only the
     * first problem found is shown.
     */
    public void submitBindPhone(String phoneNumber, String phoneCode, String verifyCode) {
        if (phoneNumber.equals("")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (phoneCode.equals("")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请输入地区号", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // Any area code containing "86" needs exactly 11 characters. For example, "+86" with
        // "1380000000" (10 digits) is rejected. The digit-only check in the other branch is not
        // applied here.
        if (phoneCode.contains("86")) {
            if (phoneNumber.length() != 11) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        } else {
            // Other area codes need one or more digits and no other characters, with no length
            // limit. For example, "12345" passes and "12-34" is rejected.
            if (!phoneNumber.matches("[0-9]+")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        }
        if (verifyCode.equals("")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("phoneNumber", phoneNumber);
        map.put("phoneCode", phoneCode);
        map.put("verifyCode", verifyCode);
        // Cached before the server confirms, like the real-name fields. The bind-phone failure
        // paths set them back to empty.
        setPhoneNumber(phoneNumber);
        setPhoneCode(phoneCode);
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.USER_BINDPHONE), Constant.BINDPHONE);
    }

    /**
     * Asks the server to send a verification code. Empty inputs are rejected with a toast and
     * nothing is sent.
     */
    public void sendVerifyCode(String sendTo, String codeType) {
        HashMap<String, String> map = new HashMap<>();
        if (sendTo.equals("")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (codeType.equals("")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请输入验证码类型", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        map.put("sendTo", sendTo);
        map.put("codeType", codeType);
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.SEND_VERIFYCODE), Constant.GETCODE);
    }

    /**
     * No local checks: empty content is still sent. The reply is reported with its result code and
     * message when it is not 200.
     */
    public void submitFeedback(String content, UploadFeedBackListener listener) {
        this.feedbackListener = listener;
        HashMap<String, String> map = new HashMap<>();
        map.put("content", content);
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.AD_FEEDBACK), Constant.FEEDBACKCODE);
    }

    /**
     * Posts on a new thread for each call and hands the raw reply to the handler with the given
     * code. Calls are not queued, so two requests can finish in either order.
     */
    private void sendRequestAsync(final String url, final String postData, final int what) {
        // A plain thread is used because RequestCodec.post blocks and Android does not allow
        // network access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = RequestCodec.post(url, postData);
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = result;
                    // The handler moves processing back to its Looper thread. Parsing, dialogs and
                    // listener calls all happen there.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Network or encoding failures never reach the handler. The reaction is chosen
                    // here from the same numeric codes that label the handler's cases.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Codes that have no case here, such as the ad-config codes and 100,
                            // fail without any callback.
                            switch (what) {
                                case 0:
                                    showRetryDialog(0, "初始化失败,请重试");
                                    break;
                                case 2:
                                    showRetryDialog(2, "登录失败,请重试");
                                    break;
                                case 3:
                                    if (bindListener != null) {
                                        bindListener.onFail("绑定失败,请重试");
                                    }
                                    break;
                                // The withdrawal failure follows withdrawMode just like the reply
                                // path: a dialog in mode 0, the listener otherwise.
                                case 6:
                                    if (withdrawMode == 0) {
                                        showTipDialog(6, "网络异常,请重试");
                                    } else {
                                        withdrawalListener.onError("网络异常,请重试");
                                    }
                                    break;
                                case 8:
                                    bindInvitationListener.onFail("提交失败,请重试");
                                    break;
                                case 9:
                                    if (autoLoginListener != null) {
                                        autoLoginListener.onFail("登录失败,请重试");
                                    } else {
                                        showRetryDialog(3, "登录失败,请重试");
                                    }
                                    break;
                                // A failed real-name send also clears the values that
                                // submitRealname cached ahead of time.
                                case 10:
                                    if (uploadListener != null) {
                                        uploadListener.onFail("提交失败");
                                    }
                                    setFullname("");
                                    setIdCard("");
                                    break;
                                case 11:
                                    if (bindPhoneListener != null) {
                                        bindPhoneListener.onFail("提交失败");
                                    }
                                    setPhoneNumber("");
                                    setPhoneCode("");
                                    break;
                                case 12:
                                    if (sendCodeListener != null) {
                                        sendCodeListener.onFail("提交失败");
                                    }
                                    break;
                                case 101:
                                    if (feedbackListener != null) {
                                        feedbackListener.onFail("反馈失败");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same as sendRequestAsync, but it also passes an extra string in the message Bundle under
     * "extra". The handler merges it into the follow-up callback request.
     */
    private void sendRequestWithExtra(final String url, final String postData, final String extra, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = RequestCodec.post(url, postData);
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = result;
                    // The extra value cannot go in msg.obj because that field already holds the
                    // response body.
                    Bundle bundle = new Bundle();
                    bundle.putString("extra", extra);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the third-party callback codes 5 and 7 have failure handling
                            // here.
                            switch (what) {
                                case 5:
                                    bindInvitationListener.onFail("网络异常,请重试");
                                    break;
                                case 7:
                                    if (withdrawMode == 0) {
                                        showTipDialog(6, "网络异常,请重试");
                                    } else {
                                        withdrawalListener.onError("网络异常,请重试");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The Handler is created with the no-argument constructor, so it runs on the Looper of the
     * thread that created the instance. Every reply is parsed there and then sent to the case that
     * matches its request code.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is always the raw response string that one of the two send methods put
            // there.
            String response = (String) msg.obj;
            String enc = "";
            String data = "";
            String sign = "";
            try {
                // Most replies wrap the real payload as {"enc":..., "sign":...}. Without an "enc"
                // key, or when the body is not JSON, data stays empty, and each case's new
                // JSONObject(data) then throws into that case's own failure path.
                JSONObject jsonObject_en = new JSONObject(response);
                if (jsonObject_en.has("enc")) {
                    enc = jsonObject_en.getString("enc");
                    sign = jsonObject_en.getString("sign");
                    // enc is kept in its encoded form because the signature checks below verify
                    // enc, not the decoded data.
                    data = RequestCodec.decode(enc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Cases 5 and 7 use the raw response, not the decoded data, because they pass along
            // replies from URLs supplied by the server.
            switch (msg.what) {
                // init
                case 0:
                    // No signature check runs here. The public key that the later checks rely on
                    // arrives in this same reply.
                    try {
                        // Created before parsing, so it becomes non-null even when this init reply
                        // fails.
                        channelAppIds = new HashMap<>();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        // Any result other than 200 keeps initParams null. login and
                        // loginOrRefresh then refuse to run until a retry succeeds.
                        if (result == 200) {
                            initParams = new InitParams();
                            String publicKey = jsonObject.getJSONObject("data").getString("publicKey");
                            InitParams.AppIdConfig.AdPlatforms adPlatforms = new InitParams.AppIdConfig.AdPlatforms();
                            InitParams.AppIdConfig.ChannelConfigs channelConfigs = new InitParams.AppIdConfig.ChannelConfigs();
                            // Each ad platform and the WeChat channel are optional. A missing
                            // block just leaves that config and its app-id entry unset, but the
                            // "Ad" and "Channels" objects themselves must exist or parsing fails.
                            if (jsonObject.getJSONObject("data").getJSONObject("Ad").has("ByteDance")) {
                                String bytedanceAppId = jsonObject.getJSONObject("data").getJSONObject("Ad").getJSONObject("ByteDance").getString("AppId");
                                InitParams.AppIdConfig.AdPlatforms.ByteDanceConfig bytedanceConfig = new InitParams.AppIdConfig.AdPlatforms.ByteDanceConfig();
                                bytedanceConfig.setAppId(bytedanceAppId);
                                adPlatforms.setByteDance(bytedanceConfig);
                                channelAppIds.put("ByteDance", bytedanceAppId);
                            }
                            if (jsonObject.getJSONObject("data").getJSONObject("Ad").has("GDT")) {
                                String gdtAppId = jsonObject.getJSONObject("data").getJSONObject("Ad").getJSONObject("GDT").getString("AppId");
                                InitParams.AppIdConfig.AdPlatforms.GdtConfig gdtConfig = new InitParams.AppIdConfig.AdPlatforms.GdtConfig();
                                gdtConfig.setAppId(gdtAppId);
                                adPlatforms.setGdt(gdtConfig);
                                channelAppIds.put("GDT", gdtAppId);
                            }
                            if (jsonObject.getJSONObject("data").getJSONObject("Channels").has("WeChat")) {
                                String weChatAppId = jsonObject.getJSONObject("data").getJSONObject("Channels").getJSONObject("WeChat").getString("AppId");
                                InitParams.AppIdConfig.ChannelConfigs.WeChatChannel weChatConfig = new InitParams.AppIdConfig.ChannelConfigs.WeChatChannel();
                                weChatConfig.setAppId(weChatAppId);
                                channelConfigs.setWeChat(weChatConfig);
                            }
                            initParams.setResult(result);
                            InitParams.AppIdConfig appIdConfig = new InitParams.AppIdConfig();

                            // The key is also cached in preferences, so getPublicKey can still
                            // return it in a later session before init replies.
                            PrefsUtils.put("ad_publicKey", publicKey);
                            appIdConfig.setPublicKey(publicKey);
                            // flag is a bit set. loginOrRefresh tests bit 8 to choose guest login.
                            int flag = jsonObject.getJSONObject("data").getInt("flag");
                            appIdConfig.setFlag(flag);
                            String extInfo = jsonObject.getJSONObject("data").getString("extInfo");
                            appIdConfig.setExtInfo(extInfo);
                            appIdConfig.setChannelConfigs(channelConfigs);
                            appIdConfig.setAdPlatforms(adPlatforms);
                            initParams.setData(appIdConfig);
                        } else {
                            showRetryDialog(0, "初始化失败,请重试");
                            return;
                        }
                    } catch (JSONException e) {
                        showRetryDialog(0, "初始化失败,请重试");
                        return;
                    }
                    // Reached only after the whole reply parsed with result 200. Both failure
                    // paths return before this line.
                    initListener.onSuccess();
                    break;

                // ad config
                case 1:
                    // A reply with a bad signature is dropped without telling the ad listener.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        return;
                    }
                    MLADParams adParams = new MLADParams();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        adParams.setResult(jsonObject.getInt("result"));
                        adParams.setMsg(jsonObject.getString("msg"));
                        adParams.setRequestId(jsonObject.getString("requestId"));
                        adParams.setTime(jsonObject.getLong("time"));
                        MLADDataBean adDataBean = new MLADDataBean();
                        adDataBean.setAdType(jsonObject.getJSONObject("data").getString("adType"));
                        adDataBean.setSpaceId(jsonObject.getJSONObject("data").getString("spaceId"));
                        adDataBean.setSpaceName(jsonObject.getJSONObject("data").getString("spaceName"));
                        adDataBean.setAdRequestId(jsonObject.getJSONObject("data").getString("adRequestId"));
                        List<AdConfigListBean> adConfigListBeans = new ArrayList<>();
                        // Every channel field in each entry is required: one missing key throws,
                        // and the whole reply is discarded. In the config object, only CodeId,
                        // Orientation and AdId are optional.
                        JSONArray adConfigList = jsonObject.getJSONObject("data").getJSONArray("adConfigList");
                        for (int i = 0; i < adConfigList.length(); i++) {
                            AdConfigListBean adConfigListBean = new AdConfigListBean();
                            JSONObject config = (JSONObject) adConfigList.get(i);
                            adConfigListBean.setConfigId(config.getString("configId"));
                            ChannelBean channelBean = new ChannelBean();
                            channelBean.setId(config.getJSONObject("channel").getString("Id"));
                            channelBean.setAppId(config.getJSONObject("channel").getString("AppId"));
                            channelBean.setName(config.getJSONObject("channel").getString("Name"));
                            channelBean.setCName(config.getJSONObject("channel").getString("CName"));
                            channelBean.setChannelClass(config.getJSONObject("channel").getString("ChannelClass"));
                            channelBean.setChannelConfig(config.getJSONObject("channel").getString("ChannelConfig"));
                            channelBean.setDescription(config.getJSONObject("channel").getString("Description"));
                            adConfigListBean.setChannel(channelBean);

                            ConfigBean configBean = new ConfigBean();
                            if (config.getJSONObject("config").has("CodeId")) {
                                configBean.setCodeId(config.getJSONObject("config").getString("CodeId"));
                            }
                            if (config.getJSONObject("config").has("Orientation")) {
                                configBean.setOrientation(config.getJSONObject("config").getString("Orientation"));
                            }
                            if (config.getJSONObject("config").has("AdId")) {
                                configBean.setAdId(config.getJSONObject("config").getString("AdId"));
                            }
                            adConfigListBean.setConfig(configBean);
                            adConfigListBeans.add(adConfigListBean);
                        }
                        adDataBean.setAdConfigList(adConfigListBeans);
                        adParams.setData(adDataBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // A parsed reply with any result other than 200 is also dropped without a
                    // callback.
                    if (adParams.getResult() != 200) {
                        return;
                    }
                    // Ads are shown only after the init reply has reached the init case, because
                    // the views need the ad platforms stored in initParams.
                    if (channelAppIds != null) {
                        String spaceName = adParams.getData().getSpaceName();
                        AdSdkListener adSdkListener = null;
                        // An unregistered space gets a null listener. The view is still created,
                        // and it is up to the view to handle a missing listener.
                        if (adSdkListeners.containsKey(spaceName)) {
                            adSdkListener = adSdkListeners.get(spaceName);
                        }

                        // 0 information, 1 banner, 2 interstitial, 3 full screen video, 4 splash, 5 reward video, 6 draw
                        int adMode = -1;
                        // Maps the server's ad-type text to a mode number. For example, an adType
                        // equal to AD_BANNER gives mode 1. Unknown text leaves -1 and nothing is
                        // shown.
                        switch (adParams.getData().getAdType()) {
                            case AD_DRAW:
                                adMode = 6;
                                break;
                            case AD_INTERSTITIAL:
                                adMode = 2;
                                break;
                            case AD_INFORMATION:
                                adMode = 0;
                                break;
                            case AD_RENDER:
                                adMode = 3;
                                break;
                            case AD_OPENSCREEN:
                                adMode = 4;
                                break;
                            case AD_VIDEO:
                                adMode = 5;
                                break;
                            case AD_BANNER:
                                adMode = 1;
                                break;
                            default:
                                break;
                        }
                        // Only banner, interstitial, splash and reward video are shown from this
                        // case. Information, full-screen and draw configs are parsed but nothing
                        // is done with them here.
                        switch (adMode) {
                            case 1:
                                if (initParams != null) {
                                    showBanner(adParams.getData().getAdRequestId(), initParams.getData().getAdPlatforms(), adParams.getData().getAdConfigList(), adSdkListener);
                                }
                                break;
                            case 2:
                                // An interstitial needs a registered position. registerAdSpace
                                // with a null position removes the entry and so blocks display.
                                if (adPositions.containsKey(spaceName)) {
                                    if (initParams != null) {
                                        showInterstitialAd(adParams.getData().getAdRequestId(), initParams.getData().getAdPlatforms(), adParams.getData().getAdConfigList(), adPositions.get(spaceName), adSdkListener);
                                    }
                                }
                                break;
                            case 4:
                                if (initParams != null) {
                                    showSplash(adSdkListener, adParams.getData().getAdRequestId(), initParams.getData().getAdPlatforms(), adParams.getData().getAdConfigList());
                                }
                                break;
                            case 5:
                                if (initParams != null) {
                                    showVideo(adParams.getData().getAdRequestId(), initParams.getData().getAdPlatforms(), adParams.getData().getAdConfigList(), adSdkListener);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                // login
                case 2:
                    // Login replies with a bad signature lead to the same retry dialog as a
                    // network failure, and the retry sends a guest login.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        showRetryDialog(2, "登录失败,请重试");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        // Results 3003, 3004 and 3002 each show a blocking step before login can
                        // finish. Afterwards the login is sent again as a guest login, whatever
                        // channel started it.
                        if (result == 3003) {
                            int clsFlag = jsonObject.getJSONObject("data").getInt("closeFlag");
                            // Only bit 0 of closeFlag matters. For example, 3 gives 3 & 1 = 1, so
                            // the dialog can close; 2 gives 0, so it cannot.
                            boolean closeFlag = (clsFlag & 1) == 1;
                            final VerifiedDialog verifiedDialog = new VerifiedDialog(activity, closeFlag);
                            verifiedDialog.setOnVerifiedListener(new UploadListener() {
                                @Override
                                public void onSuccess(String result) {
                                    // After the dialog succeeds, the guest login is sent again,
                                    // and its reply comes back through this same case.
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("channel", "Local");
                                    map.put("ch_username", "guest");
                                    map.put("ch_password", SignUtils.encrypt(HashUtils.hash("guest@" + getDeviceImei(activity)), getPublicKey(), "utf-8"));
                                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
                                }

                                @Override
                                public void onFail(final String msg) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                            // Closing the dialog also sends the guest login again, so closing is
                            // not treated as cancelling the login.
                            verifiedDialog.setOnCloseListener(new VerifiedDialog.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("channel", "Local");
                                    map.put("ch_username", "guest");
                                    map.put("ch_password", SignUtils.encrypt(HashUtils.hash("guest@" + getDeviceImei(activity)), getPublicKey(), "utf-8"));
                                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
                                }
                            });
                            verifiedDialog.show();
                        } else if (result == 3004) {
                            int clsFlag = jsonObject.getJSONObject("data").getInt("closeFlag");
                            boolean closeFlag = (clsFlag & 1) == 1;
                            final BingDialog bingDialog = new BingDialog(activity, closeFlag);
                            bingDialog.setOnBindListener(new BindListener() {
                                @Override
                                public void onSuccess() {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("channel", "Local");
                                    map.put("ch_username", "guest");
                                    map.put("ch_password", SignUtils.encrypt(HashUtils.hash("guest@" + getDeviceImei(activity)), getPublicKey(), "utf-8"));
                                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
                                }

                                @Override
                                public void onFail(final String msg) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                            bingDialog.setOnCloseListener(new BingDialog.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("channel", "Local");
                                    map.put("ch_username", "guest");
                                    map.put("ch_password", SignUtils.encrypt(HashUtils.hash("guest@" + getDeviceImei(activity)), getPublicKey(), "utf-8"));
                                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
                                }
                            });
                            bingDialog.show();
                        } else if (result == 3002) {
                            int clsFlag = jsonObject.getJSONObject("data").getInt("closeFlag");
                            String url = jsonObject.getJSONObject("data").getString("url");
                            boolean closeFlag = (clsFlag & 1) == 1;
                            // Opens TextActivity with the server's URL and the close permission.
                            // The login is not sent again from here.
                            Intent intent = new Intent(activity, TextActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("canClose", closeFlag);
                            activity.startActivity(intent);
                        } else if (result == 200) {
                            // A new user object replaces any earlier one, so fields cached ahead
                            // of time by submitRealname or submitBindPhone are lost.
                            userParams = new MLUserParams();
                            MLUserParams.UserInfo userInfo = new MLUserParams.UserInfo();
                            String userResult = jsonObject.getJSONObject("data").getString("userResult");
                            String resultSign = jsonObject.getJSONObject("data").getString("resultSign");

                            String userToken = jsonObject.getJSONObject("data").getString("userToken");
                            // Storing the token is what makes isLoggedIn true and lets
                            // loginOrRefresh refresh next time. The avatar, user name and nick
                            // name are also kept in preferences.
                            PrefsUtils.put("userToken", userToken);
                            userInfo.setUserToken(userToken);
                            String userId = jsonObject.getJSONObject("data").getString("userId");
                            userInfo.setUserId(userId);
                            userInfo.setUserResult(userResult);
                            userInfo.setResultSign(resultSign);
                            String sourceId = jsonObject.getJSONObject("data").getString("sourceId");
                            userInfo.setSourceId(sourceId);

                            String avatar = jsonObject.getJSONObject("data").getString("avatar");
                            PrefsUtils.put("avatar", avatar);
                            userInfo.setAvatar(avatar);
                            String userName = jsonObject.getJSONObject("data").getString("userName");
                            PrefsUtils.put("userName", userName);
                            userInfo.setUserName(userName);
                            String nickName = jsonObject.getJSONObject("data").getString("nickName");
                            PrefsUtils.put("nickName", nickName);
                            userInfo.setNickName(nickName);
                            String userCode = jsonObject.getJSONObject("data").getString("userCode");
                            userInfo.setUserCode(userCode);

                            MLUserParams.UserInfo.WeChatBind weChatBind = new MLUserParams.UserInfo.WeChatBind();
                            // The bind-info object is always set, even when empty. withdraw relies
                            // on it being non-null after login and checks only its WeChat value.
                            if (jsonObject.getJSONObject("data").getJSONObject("bindInfo").has("WeChat")) {
                                String wechatAvatar = jsonObject.getJSONObject("data").getJSONObject("bindInfo").getString("WeChat");
                                weChatBind.setWeChat(wechatAvatar);
                            }
                            userInfo.setBindInfo(weChatBind);

                            MLUserParams.UserInfo.RealnameInfo realnameInfo = new MLUserParams.UserInfo.RealnameInfo();
                            // realname and phone are optional blocks, and each key inside them is
                            // optional too. Missing parts leave the getters returning empty.
                            if (jsonObject.getJSONObject("data").has("realname")) {
                                if (jsonObject.getJSONObject("data").getJSONObject("realname").has("fullname")) {
                                    String fullname = jsonObject.getJSONObject("data").getJSONObject("realname").getString("fullname");
                                    realnameInfo.setFullname(fullname);
                                }
                                if (jsonObject.getJSONObject("data").getJSONObject("realname").has("idCard")) {
                                    String idCard = jsonObject.getJSONObject("data").getJSONObject("realname").getString("idCard");
                                    realnameInfo.setIdCard(idCard);
                                }

                            }
                            userInfo.setRealname(realnameInfo);

                            MLUserParams.UserInfo.PhoneBind phoneBind = new MLUserParams.UserInfo.PhoneBind();
                            if (jsonObject.getJSONObject("data").has("phone")) {
                                if (jsonObject.getJSONObject("data").getJSONObject("phone").has("phoneCode")) {
                                    String phoneCode = jsonObject.getJSONObject("data").getJSONObject("phone").getString("phoneCode");
                                    phoneBind.setPhoneCode(phoneCode);
                                }
                                if (jsonObject.getJSONObject("data").getJSONObject("phone").has("phoneNumber")) {
                                    String phoneNumber = jsonObject.getJSONObject("data").getJSONObject("phone").getString("phoneNumber");
                                    phoneBind.setPhoneNumber(phoneNumber);
                                }
                            }
                            userInfo.setPhone(phoneBind);

                            userParams.setData(userInfo);
                            userParams.setResult(result);
                            MLADLoginParams adLoginParams = new MLADLoginParams();
                            adLoginParams.setResultSign(resultSign);
                            adLoginParams.setUserResult(userResult);
                            // adLoginListener keeps the last listener that loginGuest or
                            // loginByChannel stored, so both it and secondLoginListener may be
                            // called for one reply.
                            if (adLoginListener != null) {
                                adLoginListener.onSuccess(adLoginParams);
                            }
                            if (secondLoginListener != null) {
                                secondLoginListener.onSuccess(adLoginParams);
                            }
                        } else {
                            showRetryDialog(2, "登录失败,请重试");
                        }
                    } catch (JSONException e) {
                        showRetryDialog(2, "登录失败,请重试");
                        e.printStackTrace();
                    }
                    break;

                // bind channel
                case 3:
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        // Bind replies carry no signature check, unlike login and refresh.
                        if (result == 200) {
                            if (jsonObject.getJSONObject("data").has("channelUserId")) {
                                String channelUserId = jsonObject.getJSONObject("data").getString("channelUserId");
                                // The new channel id is stored as the WeChat bind even if another
                                // channel was bound, so withdraw sees the account as bound.
                                if (userParams != null && userParams.getData().getBindInfo() != null) {
                                    userParams.getData().getBindInfo().setWeChat(channelUserId);
                                }
                            }
                            if (bindListener != null) {
                                bindListener.onSuccess();
                            }
                            // Other screens learn about the bind through a local broadcast with
                            // the BING_OTHER_SUCCESS action.
                            Intent intent = new Intent();
                            intent.setAction(Constant.BING_OTHER_SUCCESS);
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        } else {
                            // On failure the server message is both shown as a toast and passed to
                            // the listener with a prefix.
                            final String message = jsonObject.getString("msg");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                            if (bindListener != null) {
                                bindListener.onFail("错误信息：" + jsonObject.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (bindListener != null) {
                            bindListener.onFail("绑定失败=======");
                        }
                    }
                    break;

                // loop callback
                case 4:
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        // 3001 asks the client to post postData to a URL the server supplies.
                        // Other results are ignored.
                        if (result == 3001) {
                            String url = jsonObject.getJSONObject("data").getString("url");
                            String postData = jsonObject.getJSONObject("data").getString("postData");
                            sendRequestAsync(url, postData, Constant.LOOPCALLBACKOTHER);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // invitation third-party callback: forward the raw response plus extra data
                case 5:
                    // The extra Bundle is filled only by sendRequestWithExtra.
                    Bundle bundle = msg.getData();
                    try {
                        // Every key in the third-party reply is flattened to a string. Nested
                        // objects keep their JSON text as the value.
                        JSONObject jsonObject = new JSONObject(response);
                        HashMap<String, String> map = new HashMap<>();
                        Iterator sIterator = jsonObject.keys();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next().toString();
                            String value = jsonObject.get(key).toString();
                            map.put(key, value);
                        }
                        // Extra keys are put after the response keys, so they win on a clash. For
                        // example, response {"a":1,"b":2} with extra {"b":"x"} gives a=1 and b=x.
                        try {
                            String json = bundle.getString("extra");
                            // An empty, missing or "{}" extra is skipped, and a malformed one is
                            // only logged. The callback is still sent with the response keys
                            // alone.
                            if (!TextUtils.isEmpty(json) && !json.equals("{}")) {
                                JSONObject extraObject = new JSONObject(json);
                                Iterator eIterator = extraObject.keys();
                                while (eIterator.hasNext()) {
                                    String key = eIterator.next().toString();
                                    String value = extraObject.get(key).toString();
                                    map.put(key, value);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sent with the invitation request code, so the server's answer to this
                        // callback is handled like any other invitation reply.
                        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, "g1/callback"), Constant.INVITIONCODE);
                    } catch (JSONException e) {
                        if (bindInvitationListener != null) {
                            bindInvitationListener.onFail("提交失败");
                        }
                        e.printStackTrace();
                    }
                    break;

                // withdrawal
                case 6:
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        // Like the loop callback, 3001 asks the client to call a third-party URL.
                        // extData rides along in the Bundle to be merged in case 7.
                        if (result == 3001) {
                            String extData = jsonObject.getJSONObject("data").getString("extData");
                            String request = jsonObject.getJSONObject("data").getString("url");
                            String postData = jsonObject.getJSONObject("data").getString("postData");
                            sendRequestWithExtra(request, postData, extData, Constant.WITHDRAWALLOOPCALLBACKCODE);
                        } else if (result == 3003) {
                            int clsFlag = jsonObject.getJSONObject("data").getInt("closeFlag");
                            boolean closeFlag = (clsFlag & 1) == 1;
                            final VerifiedDialog verifiedDialog = new VerifiedDialog(activity, closeFlag);
                            // In a withdrawal, finishing verification or binding does not resend
                            // the withdrawal. Success does nothing, and the user has to start
                            // again.
                            verifiedDialog.setOnVerifiedListener(new UploadListener() {
                                @Override
                                public void onSuccess(String result) {

                                }

                                @Override
                                public void onFail(final String msg) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                            verifiedDialog.show();
                        } else if (result == 3004) {
                            int clsFlag = jsonObject.getJSONObject("data").getInt("closeFlag");
                            boolean closeFlag = (clsFlag & 1) == 1;
                            final BingDialog bingDialog = new BingDialog(activity, closeFlag);
                            bingDialog.setOnBindListener(new BindListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFail(final String msg) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                            bingDialog.show();
                        } else if (result == 3002) {
                            int clsFlag = jsonObject.getJSONObject("data").getInt("closeFlag");
                            String url = jsonObject.getJSONObject("data").getString("url");
                            boolean closeFlag = (clsFlag & 1) == 1;
                            Intent intent = new Intent(activity, TextActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("canClose", closeFlag);
                            activity.startActivity(intent);
                        } else if (result == 200) {
                            // The decoded payload is passed to the listener unchanged on success.
                            if (withdrawalListener != null) {
                                withdrawalListener.onSuccess(data);
                            }
                        } else {
                            // With no withdrawal listener stored, a server error shows nothing,
                            // even in dialog mode.
                            if (withdrawalListener != null) {
                                if (withdrawMode == 0)
                                    showTipDialog(6, jsonObject.getString("msg"));
                                else
                                    withdrawalListener.onError(jsonObject.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure follows withdrawMode too. Mode 0 never touches the
                        // listener, so dialog mode works with a null listener.
                        if (withdrawMode == 0)
                            showTipDialog(6, "提现失败");
                        else
                            withdrawalListener.onError("提现失败");
                        e.printStackTrace();
                    }
                    break;

                // withdrawal third-party callback: forward the raw response plus extra data
                case 7:
                    // Unlike case 5, the extra string is parsed without an emptiness check, so a
                    // missing or malformed extra fails the whole callback.
                    String extra = msg.getData().getString("extra");
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        HashMap<String, String> map = new HashMap<>();
                        Iterator sIterator = jsonObject.keys();
                        while (sIterator.hasNext()) {
                            String key = sIterator.next().toString();
                            String value = jsonObject.get(key).toString();
                            map.put(key, value);
                        }
                        JSONObject extraObject = new JSONObject(extra);
                        Iterator eIterator = extraObject.keys();
                        while (eIterator.hasNext()) {
                            String key = eIterator.next().toString();
                            String value = extraObject.get(key).toString();
                            map.put(key, value);
                        }
                        // Uses the same request code as requestWithdraw, so the server's final
                        // answer returns to the withdrawal case and may ask for another round.
                        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, "g1/callback"), Constant.WITHDRAWALCODE);
                    } catch (JSONException e) {
                        if (withdrawMode == 0)
                            showTipDialog(6, "提现失败");
                        else
                            withdrawalListener.onError("提现失败");
                        e.printStackTrace();
                    }
                    break;

                // invitation
                case 8:
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        // A 3001 reply runs a third-party call whose extData is kept for the
                        // merged callback.
                        if (result == 3001) {
                            String extData = jsonObject.getJSONObject("data").getString("extData");
                            String request = jsonObject.getJSONObject("data").getString("url");
                            String postData = jsonObject.getJSONObject("data").getString("postData");
                            // The follow-up uses the loop-callback code and not the withdrawal
                            // callback code.
                            sendRequestWithExtra(request, postData, extData, Constant.LOOPCALLBACKOTHER);
                        } else if (result == 200) {
                            bindInvitationListener.onSuccess(data);
                        } else {
                            bindInvitationListener.onFail(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        bindInvitationListener.onFail("提交失败,请重试");
                        e.printStackTrace();
                    }
                    break;

                // refresh login
                case 9:
                    try {
                        // A bad signature shows the refresh-retry dialog, even when
                        // autoLoginListener is set.
                        if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                            showRetryDialog(3, "登录失败");
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        // 3003, 3004 and 3002 mirror the login case, but after the dialog they
                        // resend the refresh, not a guest login. Each branch returns, so neither
                        // success nor failure listeners run.
                        if (result == 3003) {
                            int clsFlag = jsonObject.getJSONObject("data").getInt("closeFlag");
                            boolean closeFlag = (clsFlag & 1) == 1;
                            final VerifiedDialog verifiedDialog = new VerifiedDialog(activity, closeFlag);
                            verifiedDialog.setOnVerifiedListener(new UploadListener() {
                                @Override
                                public void onSuccess(String result) {
                                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
                                }

                                @Override
                                public void onFail(final String msg) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                            verifiedDialog.setOnCloseListener(new VerifiedDialog.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
                                }
                            });
                            verifiedDialog.show();
                            // The return ends handling while the dialog is open. The next refresh
                            // reply completes the flow.
                            return;
                        } else if (result == 3004) {
                            int clsFlag = jsonObject.getJSONObject("data").getInt("closeFlag");
                            boolean closeFlag = (clsFlag & 1) == 1;
                            final BingDialog bingDialog = new BingDialog(activity, closeFlag);
                            bingDialog.setOnBindListener(new BindListener() {
                                @Override
                                public void onSuccess() {
                                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
                                }

                                @Override
                                public void onFail(final String msg) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            });
                            bingDialog.setOnCloseListener(new BingDialog.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
                                }
                            });
                            bingDialog.show();
                            return;
                        } else if (result == 3002) {
                            int clsFlag = jsonObject.getJSONObject("data").getInt("closeFlag");
                            String url = jsonObject.getJSONObject("data").getString("url");
                            boolean closeFlag = (clsFlag & 1) == 1;
                            Intent intent = new Intent(activity, TextActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("canClose", closeFlag);
                            activity.startActivity(intent);
                            return;
                        }
                        // Only the token is written to preferences here. Unlike the login case,
                        // avatar, user name and nick name stay as the last login stored them.
                        if (result == 200) {
                            userParams = new MLUserParams();
                            MLUserParams.UserInfo userInfo = new MLUserParams.UserInfo();
                            String userResult = jsonObject.getJSONObject("data").getString("userResult");
                            String resultSign = jsonObject.getJSONObject("data").getString("resultSign");

                            String userToken = jsonObject.getJSONObject("data").getString("userToken");
                            PrefsUtils.put("userToken", userToken);
                            userInfo.setUserToken(userToken);
                            String userId = jsonObject.getJSONObject("data").getString("userId");
                            userInfo.setUserId(userId);
                            userInfo.setUserResult(userResult);
                            userInfo.setResultSign(resultSign);
                            String sourceId = jsonObject.getJSONObject("data").getString("sourceId");
                            userInfo.setSourceId(sourceId);

                            String avatar = jsonObject.getJSONObject("data").getString("avatar");
                            userInfo.setAvatar(avatar);
                            String userName = jsonObject.getJSONObject("data").getString("userName");
                            userInfo.setUserName(userName);
                            String userCode = jsonObject.getJSONObject("data").getString("userCode");
                            userInfo.setUserCode(userCode);
                            String nickName = jsonObject.getJSONObject("data").getString("nickName");
                            userInfo.setNickName(nickName);

                            MLUserParams.UserInfo.WeChatBind weChatBind = new MLUserParams.UserInfo.WeChatBind();
                            if (jsonObject.getJSONObject("data").getJSONObject("bindInfo").has("WeChat")) {
                                String wechatAvatar = jsonObject.getJSONObject("data").getJSONObject("bindInfo").getString("WeChat");
                                weChatBind.setWeChat(wechatAvatar);
                            }
                            userInfo.setBindInfo(weChatBind);

                            MLUserParams.UserInfo.RealnameInfo realnameInfo = new MLUserParams.UserInfo.RealnameInfo();
                            if (jsonObject.getJSONObject("data").has("realname")) {
                                if (jsonObject.getJSONObject("data").getJSONObject("realname").has("fullname")) {
                                    String fullname = jsonObject.getJSONObject("data").getJSONObject("realname").getString("fullname");
                                    realnameInfo.setFullname(fullname);
                                }
                                if (jsonObject.getJSONObject("data").getJSONObject("realname").has("idCard")) {
                                    String idCard = jsonObject.getJSONObject("data").getJSONObject("realname").getString("idCard");
                                    realnameInfo.setIdCard(idCard);
                                }

                            }
                            userInfo.setRealname(realnameInfo);

                            MLUserParams.UserInfo.PhoneBind phoneBind = new MLUserParams.UserInfo.PhoneBind();
                            if (jsonObject.getJSONObject("data").has("phone")) {
                                if (jsonObject.getJSONObject("data").getJSONObject("phone").has("phoneCode")) {
                                    String phoneCode = jsonObject.getJSONObject("data").getJSONObject("phone").getString("phoneCode");
                                    phoneBind.setPhoneCode(phoneCode);
                                }
                                if (jsonObject.getJSONObject("data").getJSONObject("phone").has("phoneNumber")) {
                                    String phoneNumber = jsonObject.getJSONObject("data").getJSONObject("phone").getString("phoneNumber");
                                    phoneBind.setPhoneNumber(phoneNumber);
                                }
                            }
                            userInfo.setPhone(phoneBind);

                            userParams.setData(userInfo);
                            userParams.setResult(result);
                            MLADLoginParams adLoginParams = new MLADLoginParams();
                            adLoginParams.setResultSign(resultSign);
                            adLoginParams.setUserResult(userResult);
                            // autoLoginListener takes the result by itself; the other two
                            // listeners are skipped.
                            if (autoLoginListener != null) {
                                autoLoginListener.onSuccess(adLoginParams);
                                return;
                            }
                            if (adLoginListener != null) {
                                adLoginListener.onSuccess(adLoginParams);
                            }
                            if (secondLoginListener != null) {
                                secondLoginListener.onSuccess(adLoginParams);
                            }
                        } else {
                            // A failed refresh reports the server message to autoLoginListener, or
                            // else shows a retry dialog whose button sends the refresh again.
                            if (autoLoginListener != null) {
                                autoLoginListener.onFail(jsonObject.getString("msg"));
                            } else {
                                showRetryDialog(3, "登录失败");
                            }
                        }
                    } catch (JSONException e) {
                        if (autoLoginListener != null) {
                            autoLoginListener.onFail("登录失败");
                        } else {
                            showRetryDialog(3, "登录失败");
                        }
                        e.printStackTrace();
                    }
                    break;

                // real-name verification
                case 10:
                    // Unlike the JSON failure path below, a bad signature calls uploadListener
                    // without a null check.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        uploadListener.onFail("提交失败");
                        setFullname("");
                        setIdCard("");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        // Any result other than 200 clears the cached name and id card, whether or
                        // not a listener is set.
                        if (result != 200) {
                            if (uploadListener != null) {
                                uploadListener.onFail(jsonObject.getString("msg"));
                            }
                            setFullname("");
                            setIdCard("");
                            return;
                        }
                        // The listener receives the decoded payload, and the values cached ahead
                        // of time become the accepted ones.
                        uploadListener.onSuccess(data);
                    } catch (JSONException e) {
                        if (uploadListener != null) {
                            uploadListener.onFail("提交失败");
                            setFullname("");
                            setIdCard("");
                        }
                        e.printStackTrace();
                    }
                    break;

                // bind phone
                case 11:
                    // Same structure as real-name: a bad signature, an error result or a parse
                    // failure all clear the cached phone number and area code.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        bindPhoneListener.onFail("提交失败");
                        setPhoneNumber("");
                        setPhoneCode("");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        if (result != 200) {
                            if (bindPhoneListener != null) {
                                bindPhoneListener.onFail(jsonObject.getString("msg"));
                            }
                            setPhoneNumber("");
                            setPhoneCode("");
                            return;
                        }
                        bindPhoneListener.onSuccess(data);
                    } catch (JSONException e) {
                        if (bindPhoneListener != null) {
                            bindPhoneListener.onFail("提交失败");
                        }
                        setPhoneNumber("");
                        setPhoneCode("");
                        e.printStackTrace();
                    }
                    break;

                // send verify code
                case 12:
                    // Failures here show a toast and also call the listener, so a caller does not
                    // need its own toast.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        sendCodeListener.onFail("提交失败");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        // The toast and listener call happen only when sendCodeListener is set,
                        // but the return happens in both cases.
                        if (result != 200) {
                            if (sendCodeListener != null) {
                                final String message = jsonObject.getString("msg");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                sendCodeListener.onFail(jsonObject.getString("msg"));
                            }
                            return;
                        }
                        sendCodeListener.onSuccess(data);
                    } catch (JSONException e) {
                        if (sendCodeListener != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            sendCodeListener.onFail("提交失败");
                        }
                        e.printStackTrace();
                    }
                    break;

                // preloaded interstitial ad config
                case 13:
                    // Handles a preload reply. It parses exactly like the ad-config case but only
                    // prepares interstitial views and shows nothing.
                    if (!SignUtils.verify(enc, sign, getPublicKey(), "utf-8")) {
                        return;
                    }
                    MLADParams preloadAdParams = new MLADParams();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        preloadAdParams.setResult(jsonObject.getInt("result"));
                        preloadAdParams.setMsg(jsonObject.getString("msg"));
                        preloadAdParams.setRequestId(jsonObject.getString("requestId"));
                        preloadAdParams.setTime(jsonObject.getLong("time"));
                        MLADDataBean adDataBean = new MLADDataBean();
                        adDataBean.setAdType(jsonObject.getJSONObject("data").getString("adType"));
                        adDataBean.setSpaceId(jsonObject.getJSONObject("data").getString("spaceId"));
                        adDataBean.setSpaceName(jsonObject.getJSONObject("data").getString("spaceName"));
                        adDataBean.setAdRequestId(jsonObject.getJSONObject("data").getString("adRequestId"));
                        List<AdConfigListBean> adConfigListBeans = new ArrayList<>();
                        JSONArray adConfigList = jsonObject.getJSONObject("data").getJSONArray("adConfigList");
                        for (int i = 0; i < adConfigList.length(); i++) {
                            AdConfigListBean adConfigListBean = new AdConfigListBean();
                            JSONObject config = (JSONObject) adConfigList.get(i);
                            adConfigListBean.setConfigId(config.getString("configId"));
                            ChannelBean channelBean = new ChannelBean();
                            channelBean.setId(config.getJSONObject("channel").getString("Id"));
                            channelBean.setAppId(config.getJSONObject("channel").getString("AppId"));
                            channelBean.setName(config.getJSONObject("channel").getString("Name"));
                            channelBean.setCName(config.getJSONObject("channel").getString("CName"));
                            channelBean.setChannelClass(config.getJSONObject("channel").getString("ChannelClass"));
                            channelBean.setChannelConfig(config.getJSONObject("channel").getString("ChannelConfig"));
                            channelBean.setDescription(config.getJSONObject("channel").getString("Description"));
                            adConfigListBean.setChannel(channelBean);

                            ConfigBean configBean = new ConfigBean();
                            if (config.getJSONObject("config").has("CodeId")) {
                                configBean.setCodeId(config.getJSONObject("config").getString("CodeId"));
                            }
                            if (config.getJSONObject("config").has("Orientation")) {
                                configBean.setOrientation(config.getJSONObject("config").getString("Orientation"));
                            }
                            if (config.getJSONObject("config").has("AdId")) {
                                configBean.setAdId(config.getJSONObject("config").getString("AdId"));
                            }
                            adConfigListBean.setConfig(configBean);
                            adConfigListBeans.add(adConfigListBean);
                        }
                        adDataBean.setAdConfigList(adConfigListBeans);
                        preloadAdParams.setData(adDataBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Parse errors and results other than 200 end without any callback, because no
                    // listener is involved in preloading.
                    if (preloadAdParams.getResult() != 200) {
                        return;
                    }
                    if (channelAppIds != null) {
                        String spaceName = preloadAdParams.getData().getSpaceName();
                        // Only interstitial configs are preloaded; other ad types in this reply
                        // are ignored.
                        if (AD_INTERSTITIAL.equals(preloadAdParams.getData().getAdType())) {
                            if (adPositions.containsKey(spaceName)) {
                                if (initParams != null) {
                                    showInterstitialReAd(spaceName, preloadAdParams.getData().getAdRequestId(), initParams.getData().getAdPlatforms(), preloadAdParams.getData().getAdConfigList(), adPositions.get(spaceName));
                                }
                            }
                        }
                    }
                    break;

                // feedback
                case 101:
                    // Feedback replies are not signature checked. A parse failure is only logged,
                    // so the listener gets no callback.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        if (result != 200) {
                            if (feedbackListener != null) {
                                // The failure text joins the label, the numeric result and the
                                // server message. For example, result 500 with msg "x" gives the
                                // label followed by "500x".
                                feedbackListener.onFail("错误码：" + result + jsonObject.getString("msg"));
                            }
                        } else {
                            if (feedbackListener != null) {
                                feedbackListener.onSuccess();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Blocking dialog with only a submit button. type 0 sends init again, 2 sends the guest login
     * again and 3 sends the refresh again; other types do nothing on submit.
     */
    private void showRetryDialog(final int type, String tipContent) {
        final TipDialog tipDialog = new TipDialog(activity);
        // Hiding cancel leaves submit as the only visible action, so the user's choice is to
        // retry.
        tipDialog.setCancelVis(false);
        tipDialog.setTitleVis(false);
        tipDialog.setTv_desc(tipContent);
        tipDialog.setOnSubmitListener(new TipDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                if (type == 0) {
                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.INIT_SERVICE), Constant.INITCODE);
                } else if (type == 2) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("channel", "Local");
                    map.put("ch_username", "guest");
                    map.put("ch_password", SignUtils.encrypt(HashUtils.hash("guest@" + getDeviceImei(activity)), getPublicKey(), "utf-8"));
                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.LOGIN_SERVICE), Constant.LOGINCODE);
                } else if (type == 3) {
                    sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(new HashMap<String, String>(), Constant.REFRESH_SERVICE), Constant.REFRESHCODE);
                }
            }

            @Override
            public void onCancel() {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * Information-only dialog. Both buttons just dismiss it.
     */
    private void showTipDialog(int type, String msg) {
        final TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setCancelVis(false);
        tipDialog.setTitleVis(false);
        tipDialog.setTv_desc(msg);
        tipDialog.setOnSubmitListener(new TipDialog.OnSubmitListener() {
            @Override
            public void onSubmit() {
                tipDialog.dismiss();
            }

            @Override
            public void onCancel() {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * Registers the listener and position for a space, then requests its ad config at once. A null
     * listener keeps any listener registered earlier for the same name.
     */
    public void registerAdSpace(String posId, Position position, AdSdkListener listener) {
        if (adSdkListeners == null) {
            adSdkListeners = new HashMap<>();
        }
        if (listener != null) {
            adSdkListeners.put(posId, listener);
        }
        if (adPositions == null) {
            adPositions = new HashMap<>();
        }
        // Position rules: a new name with a position adds it; a known name with null removes it; a
        // known name with a position replaces it; a new name with null changes nothing.
        if (!adPositions.containsKey(posId)) {
            if (position != null) {
                adPositions.put(posId, position);
            }
        } else if (position == null) {
            adPositions.remove(posId);
        } else {
            adPositions.remove(posId);
            adPositions.put(posId, position);
        }

        // The request is sent on every registration, so registering the same space twice loads
        // twice.
        loadAd(posId);
    }

    /**
     * Prepares the three maps that the preload path needs and updates the position under the same
     * add, remove and replace rules, then sends the preload request.
     */
    public void setAdPosition(final String queryKey, Position pos) {
        // interstitialReAdViews is created only here. showInterstitialReAd and hideInterstitial
        // need it to exist first.
        if (interstitialReAdViews == null) {
            interstitialReAdViews = new HashMap<>();
        }
        if (adSdkListeners == null) {
            adSdkListeners = new HashMap<>();
        }
        if (adPositions == null) {
            adPositions = new HashMap<>();
        }
        if (!adPositions.containsKey(queryKey)) {
            if (pos != null) {
                adPositions.put(queryKey, pos);
            }
        } else if (pos == null) {
            adPositions.remove(queryKey);
        } else {
            adPositions.remove(queryKey);
            adPositions.put(queryKey, pos);
        }
        loadBannerAd(queryKey);
    }

    /**
     * Keeps one preloaded view per name. An existing view is told to reload; otherwise a new view
     * is created and stored but not yet added to the window.
     */
    private void showInterstitialReAd(final String queryKey, String adRequestId, InitParams.AppIdConfig.AdPlatforms adPlatforms, List<AdConfigListBean> adConfigListBeans, Position pos) {
        if (interstitialReAdViews.get(queryKey) != null) {
            interstitialReAdViews.get(queryKey).reloadAd();
        } else {
            final InterstitialReAdView interstitialReAdView = new InterstitialReAdView(activity, adRequestId, adPlatforms, adConfigListBeans, pos);
            interstitialReAdViews.put(queryKey, interstitialReAdView);
            // Removing the view from the window also deletes its map entry, so the next preload
            // creates a fresh view.
            interstitialReAdView.setRemoveClickListener(new AdViewRemoveClickListener() {
                @Override
                public void onRemove() {
                    ((ViewGroup) activity.getWindow().getDecorView()).removeView(interstitialReAdView);
                    if (interstitialReAdViews.get(queryKey) != null) {
                        interstitialReAdViews.remove(queryKey);
                    }
                }
            });
        }
    }

    /**
     * Shows a preloaded interstitial if one is ready, or reports onADError. In both cases it
     * starts preloading the next one for the same name when a position is registered.
     */
    public void showInterstitial(final String queryKey, final AdSdkListener listener) {
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A name with no stored view fails at once through onADError and never touches the window.
        if (interstitialReAdViews != null && interstitialReAdViews.containsKey(queryKey) && interstitialReAdViews.get(queryKey) != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view is first detached so that adding it again does not give it two
                    // parents; Android forbids adding a view that already has one.
                    decorView.removeView(interstitialReAdViews.get(queryKey));
                    interstitialReAdViews.get(queryKey).setAdSdkListener(listener);
                    interstitialReAdViews.get(queryKey).renderAd();
                    // renderAd drops a view that has no ad to show
                    if (interstitialReAdViews.get(queryKey) != null) {
                        decorView.addView(interstitialReAdViews.get(queryKey), lp);
                    }
                }
            });
        } else {
            // The listener is required only on this error path, and a null listener is skipped.
            if (listener != null) {
                listener.onADError();
            }
        }

        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it, so this preload request may go out before the view above is shown.
        if (adPositions != null && adPositions.containsKey(queryKey)) {
            if (adPositions.get(queryKey) != null) {
                setAdPosition(queryKey, adPositions.get(queryKey));
            }
        }
    }

    /**
     * Detaches and closes the preloaded view but leaves its map entry. Only the view's remove
     * listener deletes the entry.
     */
    public void hideInterstitial(final String queryKey) {
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if (interstitialReAdViews.get(queryKey) != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    decorView.removeView(interstitialReAdViews.get(queryKey));
                    interstitialReAdViews.get(queryKey).close();
                }
            });
        }

    }

    /**
     * Adds a full-width banner pinned to the bottom end of the decor view. It runs directly
     * without runOnUiThread, so it must be called on the UI thread, as it is from the handler.
     */
    public void showBanner(String positionCode, InitParams.AppIdConfig.AdPlatforms adPlatforms, List<AdConfigListBean> adConfigListBeans, AdSdkListener listener) {
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Bottom plus END keeps the banner at the trailing corner in right-to-left layouts too.
        lp.gravity = (Gravity.BOTTOM | Gravity.END);
        final BannerAdView bannerAdView = new BannerAdView(activity, positionCode, adPlatforms, adConfigListBeans);
        bannerAdView.setAdSdkListener(listener);
        bannerAdView.setRemoveClickListener(new AdViewRemoveClickListener() {
            @Override
            public void onRemove() {
                decorView.removeView(bannerAdView);
            }
        });
        decorView.addView(bannerAdView, lp);
    }

    /**
     * Adds the splash view with default layout params. It covers the decor view until its remove
     * listener takes it off.
     */
    public void showSplash(AdSdkListener listener, String adRequestCode, InitParams.AppIdConfig.AdPlatforms adPlatforms, List<AdConfigListBean> adConfigListBeans) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final SplashAdView splashAdView = new SplashAdView(activity, adRequestCode, adPlatforms, adConfigListBeans);
        splashAdView.setAdSdkListener(listener);
        splashAdView.setRemoveClickListener(new AdViewRemoveClickListener() {
            @Override
            public void onRemove() {
                decorView.removeView(splashAdView);
            }
        });
        decorView.addView(splashAdView);
    }

    /**
     * The video view is created and given its listener but is not attached to the window here.
     */
    public void showVideo(String adRequestId, InitParams.AppIdConfig.AdPlatforms adPlatforms, List<AdConfigListBean> adConfigListBeans, AdSdkListener listener) {
        AdVideoView videoView = new AdVideoView(activity, adRequestId, adPlatforms, adConfigListBeans);
        videoView.setAdSdkListener(listener);
    }

    /**
     * Replaces any current interstitial with a new view. Removing and adding both go through
     * runOnUiThread.
     */
    private void showInterstitialAd(String adRequestId, InitParams.AppIdConfig.AdPlatforms adPlatforms, List<AdConfigListBean> adConfigListBeans, Position pos, AdSdkListener listener) {
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // With no position the view is centered. With a position, gravity is left at the
        // FrameLayout default and the view receives pos.
        if (pos == null) {
            lp.gravity = Gravity.CENTER;
        }
        // The old view's removal is scheduled before the field is reassigned below, but the
        // runnable reads the field when it runs. When posted from a background thread, it may
        // therefore see the new view.
        if (interstitialAdView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    decorView.removeView(interstitialAdView);
                }
            });
        }
        interstitialAdView = new InterstitialAdView(activity, adRequestId, adPlatforms, adConfigListBeans, pos);
        interstitialAdView.setAdSdkListener(listener);
        interstitialAdView.setRemoveClickListener(new AdViewRemoveClickListener() {
            @Override
            public void onRemove() {
                decorView.removeView(interstitialAdView);
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                decorView.addView(interstitialAdView, lp);
            }
        });
    }

    /**
     * Closes the current interstitial and then removes the entry whose value equals pos.
     * values().remove deletes only the first matching entry.
     */
    public void closeInterstitial(Position pos) {
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if (interstitialAdView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    decorView.removeView(interstitialAdView);
                    interstitialAdView.closeAd();
                    interstitialAdView = null;
                }
            });
        }
        if (pos == null || adPositions == null) {
            return;
        }
        // Removing by value finds the entry without knowing its space name.
        adPositions.values().remove(pos);
    }

    /**
     * Same close as closeInterstitial, but it removes the position by space name.
     */
    public void closeInterstitialAd(String pos) {
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        if (interstitialAdView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    decorView.removeView(interstitialAdView);
                    interstitialAdView.closeAd();
                    interstitialAdView = null;
                }
            });
        }
        if (pos == null || adPositions == null) {
            return;
        }
        adPositions.remove(pos);
    }

    /**
     * Looks up the device IMEI in three places: the preference cache, then a file under external
     * storage, then the phone itself. The result is written back to the file and to preferences.
     */
    public String getDeviceImei(Activity activity) {
        if (PrefsUtils.get("x-app-imei", "").equals("")) {
            // Constant.FILE_PATH is resolved relative to the external storage root, so writing
            // there needs the storage permissions that init asks for.
            File file = new File(Environment.getExternalStorageDirectory().getPath(), Constant.FILE_PATH);
            String deviceImei;
            // An empty or unreadable file falls through to a fresh phone lookup, which then
            // overwrites the file.
            if (file.exists() && file.length() > 0) {
                String content = FileUtils.read(file.getPath());
                if (!content.equals("")) {
                    deviceImei = content;
                } else {
                    deviceImei = PhoneIUtils.getImei(activity);
                    FileUtils.write(deviceImei, file.getPath(), false);
                }
            } else {
                deviceImei = PhoneIUtils.getImei(activity);
                FileUtils.write(deviceImei, file.getPath(), false);
            }
            // Once cached, later calls return the preference value and never touch the file or the
            // phone.
            PrefsUtils.put("x-app-imei", deviceImei);
            return deviceImei;
        }
        return PrefsUtils.get("x-app-imei", "");
    }

    public String getUserToken() {
        return PrefsUtils.get("userToken", "");
    }

    /**
     * Uses the live init result first, then the cached key from an earlier session, and otherwise
     * returns "".
     */
    public String getPublicKey() {
        if (initParams != null && initParams.getData() != null) {
            return initParams.getData().getPublicKey();
        } else {
            if (!PrefsUtils.get("ad_publicKey", "").equals("")) {
                return PrefsUtils.get("ad_publicKey", "");
            } else
                return "";
        }
    }

    public MLUserParams getUserParams() {
        return userParams;
    }

    public InitParams getInitParams() {
        return initParams;
    }

    /**
     * Returns 0 both before init and when the init result holds no timeout.
     */
    public long getInitTimeout() {
        if (initParams == null || initParams.getTimeout() == 0) {
            return 0;
        } else {
            return initParams.getTimeout();
        }
    }

    /**
     * Returns empty before init. After init it returns extInfo exactly as the init reply gave it.
     */
    public String getExtInfo() {
        if (initParams == null || initParams.getData().getExtInfo().equals("")) {
            return "";
        } else {
            return initParams.getData().getExtInfo();
        }
    }

    /**
     * These property getters all fall back to "" or 0 when the property is missing or init has not
     * loaded the file.
     */
    public String getAppKey() {
        if (sdkParams != null && sdkParams.contains("AppKey")) {
            return sdkParams.getString("AppKey");
        } else {
            return "";
        }
    }

    /**
     * Also used to build the web-share URL, so a missing AppId puts 0 into that URL.
     */
    public int getAppId() {
        if (sdkParams != null && sdkParams.contains("AppId")) {
            return sdkParams.getInt("AppId");
        } else {
            return 0;
        }
    }

    public String getPackageName() {
        if (sdkParams != null && sdkParams.contains("PackageName")) {
            return sdkParams.getString("PackageName");
        } else {
            return "";
        }
    }

    public String getPackId() {
        if (sdkParams != null && sdkParams.contains("Packid")) {
            return sdkParams.getString("Packid");
        } else {
            return "";
        }
    }

    /**
     * Re-decodes AppName from Latin-1 to GBK, so Chinese text stored as GBK bytes in the
     * properties file reads correctly.
     */
    public String getAppName() {
        if (sdkParams != null && sdkParams.contains("AppName")) {
            try {
                // Each Latin-1 char turns back into one original byte. For example, a two-byte GBK
                // character read as two chars becomes one character again.
                return new String(sdkParams.getString("AppName").getBytes("ISO-8859-1"), "GBK");
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Reads the developer properties file into MLSDKParams on every call. Use initSdkParams to
     * load it only once.
     */
    public MLSDKParams loadSdkParams(Context context) {
        Map<String, String> properties = PropertiesUtils.load(context, "mlad_developer_config.properties");
        return new MLSDKParams(properties);
    }

    /**
     * Loads only when nothing is loaded yet, so a later init keeps the first Context's properties.
     */
    public void initSdkParams(Context context) {
        if (sdkParams == null) {
            sdkParams = loadSdkParams(context);
        }
    }

    /**
     * The realname object is always set by the login and refresh cases, so only userParams itself
     * is null-checked. Empty values come back as "".
     */
    public String getFullname() {
        if (userParams != null && !TextUtils.isEmpty(userParams.getData().getRealname().getFullname())) {
            return userParams.getData().getRealname().getFullname();
        } else
            return "";
    }

    /**
     * Does nothing before login. submitRealname and the real-name failure paths rely on it to
     * cache a value and to clear it.
     */
    public void setFullname(String fullname) {
        if (userParams != null) {
            userParams.getData().getRealname().setFullname(fullname);
        }
    }

    public String getIdCard() {
        if (userParams != null && !TextUtils.isEmpty(userParams.getData().getRealname().getIdCard())) {
            return userParams.getData().getRealname().getIdCard();
        } else
            return "";
    }

    public void setIdCard(String idCard) {
        if (userParams != null) {
            userParams.getData().getRealname().setIdCard(idCard);
        }
    }

    public String getPhoneCode() {
        if (userParams != null && !TextUtils.isEmpty(userParams.getData().getPhone().getPhoneCode())) {
            return userParams.getData().getPhone().getPhoneCode();
        } else
            return "";
    }

    public void setPhoneCode(String phoneCode) {
        if (userParams != null) {
            userParams.getData().getPhone().setPhoneCode(phoneCode);
        }
    }

    public String getPhoneNumber() {
        if (userParams != null && !TextUtils.isEmpty(userParams.getData().getPhone().getPhoneNumber())) {
            return userParams.getData().getPhone().getPhoneNumber();
        } else
            return "";
    }

    /**
     * Returns PhoneIUtils.getDeviceId(), calling it a second time when the first result is
     * non-empty.
     */
    public String getDeviceId() {
        if (!PhoneIUtils.getDeviceId().equals("")) {
            return PhoneIUtils.getDeviceId();
        } else
            return "";
    }

    public void setPhoneNumber(String phoneNumber) {
        if (userParams != null) {
            userParams.getData().getPhone().setPhoneNumber(phoneNumber);
        }
    }

    /**
     * Opens UserInfoActivity with the given params. Before login it shows a toast and, if an
     * auto-login listener was registered, starts a refresh instead.
     */
    public void openWithdrawal(MLWithdrawalParams params) {
        if (getUserParams() == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请登录后进入", Toast.LENGTH_LONG).show();
                }
            });
            // The refresh only starts if autoLogin was called earlier. Otherwise only the toast is
            // shown.
            if (autoLoginListener != null) {
                autoLogin(autoLoginListener);
            }
            return;
        }
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("data", params);
        activity.startActivity(intent);
    }

    /**
     * Unpacks the money, cashId, gateway and extData keys and goes through the same checks as
     * withdraw. A missing gateway key reaches withdraw as null.
     */
    public void withdrawWithParams(Map<String, String> data, WithdrawalCallBackListener listener) {
        withdraw(activity, data.get("money"), data.get("cashId"), data.get("gateway"), data.get("extData"), listener);
    }

    /**
     * Shares to WeChat. The listener is stored first, and the result comes back through the local
     * broadcasts that registerWechatReceiver listens for. Every way needs a logged-in user;
     * otherwise it may start a refresh and returns without sharing.
     */
    public void share(int way, MLShareParams params, AdShareListener listener) {
        this.shareListener = listener;
        // 1: webpage to friends, 2: webpage to moments, 3: picture to friends, 4: picture to moments
        switch (way) {
            case 1:
                if (getUserParams() == null) {
                    if (autoLoginListener != null) {
                        autoLogin(autoLoginListener);
                    }
                    return;
                }
                // The shared link is the pic-server base, then the app id, a slash and the user
                // code. For example, AppId 123 and user code "abc" give the base followed by
                // "123/abc".
                WeChatShare.shareWebpageToSession(activity, params.getTitle(), Constant.BASE_PIC_SERVER_URL + getAppId() + "/" + getUserParams().getData().getUserCode(), params.getContent(), params.getThumb());
                break;
            case 2:
                if (getUserParams() == null) {
                    if (autoLoginListener != null) {
                        autoLogin(autoLoginListener);
                    }
                    return;
                }
                WeChatShare.shareWebpageToTimeline(activity, params.getTitle(), Constant.BASE_PIC_SERVER_URL + getAppId() + "/" + getUserParams().getData().getUserCode(), params.getContent(), params.getThumb());
                break;
            case 3:
                if (getUserParams() == null) {
                    if (autoLoginListener != null) {
                        autoLogin(autoLoginListener);
                    }
                    return;
                }
                WeChatShare.shareImageToSession(activity, params.getPic());
                break;
            case 4:
                if (getUserParams() == null) {
                    if (autoLoginListener != null) {
                        autoLogin(autoLoginListener);
                    }
                    return;
                }
                WeChatShare.shareImageToTimeline(activity, params.getPic());
                break;
            default:
                break;
        }
    }

    /**
     * Stores the listener, then sends the code and source. The reply may take a third-party
     * callback round before reaching it.
     */
    public void bindInvitation(Map<String, String> data, BindInvitationListener listener) {
        this.bindInvitationListener = listener;
        submitInvitation(data);
    }

    /**
     * Only the code and source keys are forwarded; any other keys in data are ignored.
     */
    public void submitInvitation(Map<String, String> data) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", data.get("code"));
        map.put("source", data.get("source"));
        sendRequestAsync(Constant.BASE_SERVER_URL, RequestCodec.buildParams(map, Constant.INVITATION_SERVICE), Constant.INVITIONCODE);
    }

    /**
     * Guards the bind path of the WeChat auth broadcast. It is set by bindWeChat and the withdraw
     * prompt and is never cleared in this class except through setBindPending.
     */
    private boolean bindPending = false;

    public void setBindPending(boolean isBindPending) {
        bindPending = isBindPending;
    }

    public boolean isBindPending() {
        return bindPending;
    }

    /**
     * Starts WeChat authorisation in bind mode. The receiver then calls bindChannel with this
     * listener once the auth code arrives.
     */
    public void bindWeChat(BindListener listener) {
        this.bindListener = listener;
        bindPending = true;
        loginMode = 1;
        AccountLauncher.authorize(activity);
    }

    /**
     * Adds a full-screen login view over the decor view and stores the listener for the login
     * result. Each call creates a new view and keeps only the latest in loginView.
     */
    public void showLoginView(AdLoginListener listener) {
        this.secondLoginListener = listener;
        final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        loginView = new LoginView(activity);
        loginView.setRemoveClickListener(new AdViewRemoveClickListener() {
            @Override
            public void onRemove() {
                decorView.removeView(loginView);
            }
        });
        decorView.addView(loginView, lp);
    }

    /**
     * Listens for local share and auth broadcasts. It must be registered before share or WeChat
     * authorisation for their results to arrive, and paired with unregisterWechatReceiver.
     */
    public void registerWechatReceiver() {
        wechatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Share broadcasts go to the last listener passed to share, and a null listener is
                // skipped.
                if (intent.getAction().equals(Constant.WECHAT_SHARE_SUCCESS_ACTION)) {
                    if (shareListener != null) {
                        shareListener.onSuccess();
                    }
                } else if (intent.getAction().equals(Constant.WECHAT_SHARE_FAIL_ACTION)) {
                    if (shareListener != null) {
                        shareListener.onFail();
                    }
                } else if (intent.getAction().equals(Constant.WECHAT_AUTH_ACTION)) {
                    String code = intent.getStringExtra("WeChatCode");
                    // In login mode the code is sent through loginByChannel with a fresh listener.
                    // That listener replaces adLoginListener, and secondLoginListener is also
                    // called by the login case.
                    if (loginMode == 0) {
                        loginByChannel("WeChat", code, new AdLoginListener() {
                            @Override
                            public void onSuccess(MLADLoginParams params) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
                                    }
                                });
                                // Takes down the login view from showLoginView once the WeChat
                                // login succeeds.
                                if (loginView != null) {
                                    FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                                    decorView.removeView(loginView);
                                }
                            }
                        });
                    } else if (loginMode == 1) {
                        // In bind mode without bindPending, the auth code is dropped.
                        if (bindPending) {
                            bindChannel("WeChat", code, bindListener);
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.WECHAT_SHARE_SUCCESS_ACTION);
        intentFilter.addAction(Constant.WECHAT_SHARE_FAIL_ACTION);
        intentFilter.addAction(Constant.WECHAT_AUTH_ACTION);
        // Registered with LocalBroadcastManager, so only broadcasts sent in-process through the
        // same manager reach it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(wechatReceiver, intentFilter);
    }

    /**
     * Uses the receiver from the last register call, so calling register twice leaves the earlier
     * receiver registered.
     */
    public void unregisterWechatReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(wechatReceiver);
    }
}
