/*
 * Hosts the Cocos2d-x game and connects its JavaScript side to native SDKs for ads, login,
 * withdrawal, WeChat sharing, invitation codes, push aliases, install reporting and QR codes.
 * Static entry points take plain arguments or JSON strings and switch to the UI thread to call an
 * SDK. Each SDK callback then switches to the GL thread, where
 * Cocos2dxJavascriptJavaBridge.evalString runs sdk.onNativeEventCallback with an event identifier
 * and string arguments. Every static entry point goes through the shared sContext, so it depends
 * on a task-root instance having finished onCreate. Lifecycle callbacks are forwarded to
 * SDKWrapper and the reporting SDKs, and a local broadcast receiver turns SDK broadcasts into the
 * same JavaScript events.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.ml.mladsdk.AdInitListener;
import com.ml.mladsdk.AdLoginListener;
import com.ml.mladsdk.AdSdkListener;
import com.ml.mladsdk.MLADLoginParams;
import com.ml.mladsdk.MLAdCenterSDK;
import com.ml.mladsdk.MLShareParams;
import com.ml.mladsdk.MLWithdrawalParams;
import com.report.sdk.permission.PermissionManager;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.config.CurrentCoinDict;
import com.ml.mladsdk.config.CurrentMoneyDict;
import com.ml.mladsdk.config.DataBean;
import com.ml.mladsdk.config.Position;
import com.ml.mladsdk.listener.AdShareListener;
import com.ml.mladsdk.listener.AutoLoginListener;
import com.ml.mladsdk.listener.BindInvitationListener;
import com.ml.mladsdk.listener.BindListener;
import com.ml.mladsdk.listener.WithdrawalCallBackListener;
import com.report.mladsdk.MLAdReportSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity{
    /**
     * Shared activity reference that every static entry point and SDK callback dereferences. It
     * stays null until a task-root instance reaches the SDK setup in onCreate, so static methods
     * may be called only after that point.
     */
    private static AppActivity sContext = null;
    // Set only by the task-root instance, which alone initialises the SDKs in onCreate.
    private BroadcastReceiver broadcastReceiver;

    /**
     * Each event constant is inserted into the script by an unquoted %s, so JavaScript receives an
     * expression rather than a string. For example, the first argument becomes the property
     * reference mgl.GLOBAL_NATIVE_EVENT_SDK_AD_EVENT and is resolved in the JavaScript scope. The
     * later arguments are wrapped in single quotes.
     */
    private static final String GLOBAL_NATIVE_EVENT_SDK_AD_EVENT = "mgl.GLOBAL_NATIVE_EVENT_SDK_AD_EVENT";
    private static final String GLOBAL_NATIVE_EVENT_USER_EVENT = "mgl.GLOBAL_NATIVE_EVENT_USER_EVENT";
    private static final String GLOBAL_NATIVE_EVENT_PUSH_MSG_OPEN = "mgl.GLOBAL_NATIVE_EVENT_PUSH_MSG_OPEN";
    private static final String GLOBAL_NATIVE_EVENT_SCAN_QR_CODE = "mgl.GLOBAL_NATIVE_EVENT_SCAN_QR_CODE";
    private static final String GLOBAL_NATIVE_EVENT_JPUSH_EVENT = "mgl.GLOBAL_NATIVE_EVENT_JPUSH_EVENT";
    private static final String GLOBAL_NATIVE_EVENT_QR_CODE = "mgl.GLOBAL_NATIVE_EVENT_QR_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-root instance keeps only the base Cocos setup. Returning here leaves
        // broadcastReceiver null, and onDestroy uses that to skip the SDK teardown on such an
        // instance.
        if (!isTaskRoot()) {
            return;
        }

        // 初始化广告sdk以及登录信息
        SDKWrapper.getInstance().init(this);
        // Assigned before any SDK below is started, because the init listener and the broadcast
        // receiver dereference sContext when they fire.
        sContext = this;

        // TurboAgent needs its built config before init. It gets the activity context, an app name
        // and an OAID supplier. onAppActive follows init on each root onCreate.
        TurboConfig config = TurboConfig.TurboConfigBuilder.create(sContext)
                .setAppId("YOUR_APP_ID")
                .setAppName("ttycs")
                .setOAIDProxy(new OAIDProxy() {
                    @Override
                    public String getOAID() {
                        return "";
                    }
                })
                .setEnableDebug(true)
                .build();
        // This init must run before the onPageResume and onPagePause calls in onResume and
        // onPause, which the activity lifecycle guarantees by running onCreate first.
        TurboAgent.init(config);
        TurboAgent.onAppActive();

        JPushInterface.init(this);
        // 关闭Debug模式
        JPushInterface.setDebugMode(false);

        // Only onSuccess is overridden, so SDK_INIT reaches JavaScript only after a successful
        // initialisation. No event is sent for any other outcome.
        MLAdCenterSDK.init(this, new AdInitListener() {
            @Override
            public void onSuccess() {
                Log.d("MLAdCenterSDK ","AdCenterSDK初始化成功");
                // evalString is queued onto the GL thread because the Cocos JavaScript engine runs
                // there. The SDK listener itself may be invoked on another thread.
                sContext.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                "sdk.onNativeEventCallback(%s, '%s');",
                                GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_INIT"));
                    }
                });
            }
        });
        // The SDK receiver started here is stopped by destoryReceiver in onDestroy, which pairs
        // its lifetime with the root instance.
        MLAdCenterSDK.initReceiver();
        // 注册分发广播，监听广播的返回
        broadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Translates SDK broadcasts into JavaScript events according to their type extra.
                // exit becomes SDK_LOGOUT, withdrawal_success becomes SDK_TAKE_MONEY_FINISHED with
                // the extra string as a third argument, and bind_success becomes SDK_BIND_SUCCESS.
                // Any other type is ignored.
                String action = intent.getAction();
                if (action.equals(Constant.SEND_ACTION)){
                    // type is read immediately on the broadcast thread. The withdrawal extra is
                    // read later, inside the GL runnable, from the captured intent.
                    final String type = intent.getStringExtra("type");
                    if (type.equals("exit")){
                        sContext.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                        "sdk.onNativeEventCallback(%s, '%s');",
                                        GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_LOGOUT"));
                            }
                        });
                    }else if (type.equals("withdrawal_success")){
                        Log.d("MLAdCenterSDK ","提现统一回调");
                        sContext.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // The extra string is placed between single quotes exactly as it
                                // was received, without the Base64 step used for the login and
                                // scan payloads.
                                Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                        "sdk.onNativeEventCallback(%s, '%s', '%s');",
                                        GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_TAKE_MONEY_FINISHED", intent.getStringExtra("extra")));
                            }
                        });
                    }
                    else if (type.equals("bind_success")){
                        sContext.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                        "sdk.onNativeEventCallback(%s, '%s');",
                                        GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_BIND_SUCCESS"));
                            }
                        });
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        //代入接收的action
        intentFilter.addAction(Constant.SEND_ACTION);
        // LocalBroadcastManager delivers only broadcasts sent inside this process. The same
        // receiver instance is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(sContext).registerReceiver(broadcastReceiver,intentFilter);
    }

    /**
     * Works in the opposite direction from the receiver: it turns a JSON withdrawal result into a
     * RECEIVE_ACTION local broadcast. For example,
     * {"yuanbao":"100","money":"1.5","name":"n","reason":"r"} becomes the extras num=100,
     * balance=1.5, name=n and reason=r.
     */
    public static void tackMoneyCallback(final String jsonInfo){
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getString throws JSONException if any of the four keys is missing. In that
                    // case nothing is broadcast and the catch below only logs the error.
                    JSONObject jsonObject = new JSONObject(jsonInfo);
                    String yuanbao = jsonObject.getString("yuanbao");
                    String money = jsonObject.getString("money");
                    String name = jsonObject.getString("name");
                    String reason = jsonObject.getString("reason");
                    Intent localIntent = new Intent();
                    localIntent.setAction(Constant.RECEIVE_ACTION);
                    localIntent.putExtra("num", yuanbao);
                    localIntent.putExtra("balance", money);
                    localIntent.putExtra("name", name);
                    localIntent.putExtra("reason", reason);
                    // Sent through the same process-local LocalBroadcastManager as in onCreate,
                    // but on RECEIVE_ACTION, which this activity's filter does not include.
                    LocalBroadcastManager.getInstance(sContext).sendBroadcast(localIntent);
                }catch (Exception e){
                    Log.d("MLAdCenterSDK ","tackMoneyCallback error:" + e.toString());
                }
            }
        });
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The EGL arguments request 5, 6 and 5 bits for red, green and blue, no alpha, a 16-bit
        // depth buffer and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TestCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // SDKWrapper receives the surface view before it is handed back to the Cocos base class.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView,this);

        return glSurfaceView;
    }

    /**
     * Every instance forwards these callbacks, root or not, because only onCreate and onDestroy
     * check for the root instance. The order is base class, SDKWrapper, TurboAgent, then the
     * report SDK.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
        // 将APP将激活事件发送至快手磁力引擎
        TurboAgent.onPageResume();
        // 将APP将激活事件发送给广告SDK进行上报激活
        MLAdReportSDK.getInstance().onResume();
    }

    /**
     * Mirrors onResume in the same order, so each SDK sees its pause after the base class has
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
        TurboAgent.onPagePause();
        MLAdReportSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that ran the full onCreate has a receiver. That makes
        // SDKWrapper.onDestroy, destoryReceiver and the unregistration run once, on that instance.
        if (broadcastReceiver == null) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();
        MLAdCenterSDK.destoryReceiver();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not a scan. Those results skip the
        // JavaScript event but still reach super and SDKWrapper below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null){
            final String contents = scanResult.getContents();
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Null contents means the scan ended without a decoded code, for example when
                    // the user leaves the scanner, and is reported as SCAN_FAIL.
                    if (contents != null) {
                        // Contents are Base64-encoded with NO_WRAP, so the quoted argument holds
                        // only Base64 characters and no quote or line break can end the literal
                        // early. For example, the text hi is sent as aGk=.
                        Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                "sdk.onNativeEventCallback(%s, '%s', '%s');",
                                GLOBAL_NATIVE_EVENT_SCAN_QR_CODE, "SCAN_SUCCESS", Base64.encodeToString(contents.getBytes(), Base64.NO_WRAP)));
                    } else {
                        Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                "sdk.onNativeEventCallback(%s, '%s');",
                                GLOBAL_NATIVE_EVENT_SCAN_QR_CODE, "SCAN_FAIL"));
                    }
                }
            });
        }
        // super and SDKWrapper receive every result, including scan results, after the scan event
        // has been queued.
        super.onActivityResult(requestCode, resultCode, intent);

        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    /**
     * SDKWrapper is told about back press, configuration change, state restore, state save and
     * start before the base class handles them. Resume, pause, stop, restart, new-intent and
     * destroy reach the base class first.
     */
    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    /**
     * Returns the shared reference, which is null until a root instance has run its SDK setup.
     */
    public static AppActivity getActivityContenxt(){
        return sContext;
    }

    // 设置极光推送的别名
    public static void setJPushAlias(int sequence, String alias){
        // Passes the caller's sequence number to JPush unchanged. The outcome of setting the alias
        // is not returned here.
        JPushInterface.setAlias(sContext,sequence, alias);
        Log.d("setJPushAlias ","alias:" + alias);
    }

    /**
     * Empty handler. Tag, tag-check and mobile-number results produce no JavaScript event.
     */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {

    }

    /**
     * Maps the alias result to a boolean literal: error code 0 sends true and any other code sends
     * false. Neither the code nor the sequence is passed on.
     */
    public void onAliasOperatorResult(Context context, final JPushMessage jPushMessage) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (jPushMessage.getErrorCode() == 0){
                    Cocos2dxJavascriptJavaBridge.evalString(String.format("sdk.onNativeEventCallback(%s, true);", GLOBAL_NATIVE_EVENT_JPUSH_EVENT));
                }else {
                    Cocos2dxJavascriptJavaBridge.evalString(String.format("sdk.onNativeEventCallback(%s, false);", GLOBAL_NATIVE_EVENT_JPUSH_EVENT));
                }
            }
        });
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {

    }

    /**
     * Escapes the backslash first and then the single quote, newline and carriage return, so the
     * text fits inside a single-quoted JavaScript literal. Escaping the backslash last would
     * double the backslashes just added. For example, a'b followed by a line break and c becomes
     * the characters a\'b\nc.
     */
    public void onNotifyMessageOpen(Context context, final String extraMessage){
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d("[EXTRA MSG]", String.valueOf(extraMessage));
                // 转义后放入JS单引号字符串
                String escapedMessage = extraMessage == null ? null : extraMessage
                        .replace("\\", "\\\\")
                        .replace("'", "\\'")
                        .replace("\n", "\\n")
                        .replace("\r", "\\r");
                // A null message is formatted by %s as the word null inside the quotes, so
                // JavaScript receives the string 'null'.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("sdk.onNativeEventCallback(%s, '%s');", GLOBAL_NATIVE_EVENT_PUSH_MSG_OPEN, escapedMessage));
            }
        });
    }

    /**
     * A negative loginType calls the SDK login without a type, while zero or above passes the type
     * through. Only onSuccess is overridden, so JavaScript hears nothing unless the login
     * succeeds. Success sends SDK_LOGIN with the result signature and the Base64 (NO_WRAP) user
     * result.
     */
    public static void adSdkLogin(final int loginType){
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginType < 0){
                    MLAdCenterSDK.login(new AdLoginListener() {
                        @Override
                        public void onSuccess(final MLADLoginParams mladLoginParams) {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                @RequiresApi(api = Build.VERSION_CODES.O)
                                public void run() {
                                    try {
                                        // Any exception here, such as a null user result reaching
                                        // getBytes, is only printed, and no event is sent.
                                        String resultB64 = Base64.encodeToString(mladLoginParams.getUserResult().getBytes(), Base64.NO_WRAP);

                                        Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                                "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                                GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_LOGIN", mladLoginParams.getResultSign(), resultB64));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }else {
                    // The callback body is the same as in the negative branch and only the login
                    // call differs, so any change to the SDK_LOGIN format must be made in both
                    // branches and in autoLogin.
                    MLAdCenterSDK.login(loginType,new AdLoginListener() {
                        @Override
                        public void onSuccess(final MLADLoginParams mladLoginParams) {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                @RequiresApi(api = Build.VERSION_CODES.O)
                                public void run() {
                                    try {
                                        String resultB64 = Base64.encodeToString(mladLoginParams.getUserResult().getBytes(), Base64.NO_WRAP);

                                        Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                                "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                                GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_LOGIN", mladLoginParams.getResultSign(), resultB64));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed only to PermissionManager, and super is not called.
        PermissionManager.onRequestPermissionResult(requestCode,permissions,grantResults);
    }

    // 显示广告
    public static void showAd(final String adSpaceName, final int x, final int y, final int width, final int height){
        // A Position is always built, but it is used only when both width and height differ from
        // -1. For example, (0, 0, -1, 300) shows the ad with a null placement, while (0, 100, 720,
        // 300) passes that box to the SDK.
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Position position = new Position(x,y,width,height);
                // Either dimension equal to -1 selects the null placement. Other negative values
                // are still wrapped in the Position.
                if (width == -1 || height == -1){
                    // Each listener callback becomes AD_EVENT with a phase (SHOW, CLICK, CLOSE,
                    // VIDEO_COMPLETE or ERROR) and the ad space name. JavaScript can tell ads
                    // apart only by that name.
                    MLAdCenterSDK.showAd(adSpaceName,null, new AdSdkListener() {
                        @Override
                        public void onADShow() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "SHOW", adSpaceName));
                                }
                            });
                        }

                        @Override
                        public void onADClick() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "CLICK", adSpaceName));
                                }
                            });
                        }

                        @Override
                        public void onADClose() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "CLOSE", adSpaceName));
                                }
                            });
                        }

                        @Override
                        public void onVideoComplete() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "VIDEO_COMPLETE", adSpaceName));
                                }
                            });
                        }

                        @Override
                        public void onADError() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "ERROR", adSpaceName));
                                }
                            });
                        }

                    });
                }else {
                    // The listener is the same as in the null-placement branch and only the
                    // Position argument differs, so event changes must be made in both.
                    MLAdCenterSDK.showAd(adSpaceName,position, new AdSdkListener() {
                        @Override
                        public void onADShow() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "SHOW", adSpaceName));
                                }
                            });
                        }

                        @Override
                        public void onADClick() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "CLICK", adSpaceName));
                                }
                            });
                        }

                        @Override
                        public void onADClose() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "CLOSE", adSpaceName));
                                }
                            });
                        }

                        @Override
                        public void onVideoComplete() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "VIDEO_COMPLETE", adSpaceName));
                                }
                            });
                        }

                        @Override
                        public void onADError() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "ERROR", adSpaceName));
                                }
                            });
                        }

                    });
                }

            }
        });

    }

    // 关闭广告
    public static void closeAd(final String adSpaceName){
        // Closes the ad by space name only and sends no JavaScript event of its own.
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MLAdCenterSDK.closeAd(adSpaceName);
            }
        });

    }

    // 显示用户界面，将要提现的参数带入至SDK中
    public static void showUserCenter(final String jsonInfo){
        // Builds MLWithdrawalParams from one JSON object: the cashOutList entries, the coin and
        // money balances, adName, instructions and extraData. Every key is required. A missing key
        // throws JSONException, skips the SDK call and sends ERROR instead of SUCCESS.
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("MLAdCenterSDK",jsonInfo);

                    List<DataBean> dataBeanList;
                    MLWithdrawalParams withdrawalParams = new MLWithdrawalParams();
                    JSONObject jsonObject = new JSONObject(jsonInfo);
                    JSONArray jsonArray = jsonObject.getJSONArray("cashOutList");// 用户可提现的金额列表信息
                    dataBeanList = new ArrayList<DataBean>();
                    // An empty cashOutList yields an empty list rather than an error. Each entry
                    // must be an object with the keys name, desc, mark, mount and id.
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject cashOutObj = jsonArray.getJSONObject(i);
                        String cashOutName = cashOutObj.getString("name");
                        String cashOutDesc = cashOutObj.getString("desc");
                        String cashOutMark = cashOutObj.getString("mark");
                        // The amount is read from the key mount and stored with setAmount.
                        String cashOutAmount = cashOutObj.getString("mount");
                        String cashId = cashOutObj.getString("id");
                        DataBean dataBean = new DataBean();
                        dataBean.setName(cashOutName);
                        dataBean.setDesc(cashOutDesc);
                        dataBean.setMark(cashOutMark);
                        dataBean.setAmount(cashOutAmount);
                        dataBean.setCashId(cashId);
                        dataBeanList.add(dataBean);
                    }
                    withdrawalParams.setCashoutList(dataBeanList);

                    CurrentCoinDict coinDict = new CurrentCoinDict();
                    // 用户当前的金币数量
                    String coinName = jsonObject.getString("coinName");
                    String coinAmount = jsonObject.getString("coinAmount");
                    coinDict.setCoinName(coinName);
                    coinDict.setCoinAmount(coinAmount);
                    withdrawalParams.setCurrentCoinDict(coinDict);


                    // 用户当前的可提现的金额
                    String moneyName = jsonObject.getString("moneyName");
                    String moneyAmount = jsonObject.getString("moneyAmount");
                    CurrentMoneyDict moneyDict = new CurrentMoneyDict();
                    moneyDict.setMoneyName(moneyName);
                    moneyDict.setMoneyAmount(moneyAmount);
                    withdrawalParams.setCurrentMoneyDict(moneyDict);

                    // 当前插屏广告平台参数
                    String adName = jsonObject.getString("adName");
                    withdrawalParams.setAdName(adName);

                    // 提现说明text
                    String withdrawalInstructions = jsonObject.getString("instructions");
                    withdrawalParams.setWithdrawalInstructions(withdrawalInstructions);


                    // 附加参数
                    String extData = jsonObject.getString("extraData");
                    withdrawalParams.setExtData(extData);

                    MLAdCenterSDK.showUserCenterWithUserInfo(withdrawalParams);
                    // SUCCESS is sent right after the params are handed to the SDK. It confirms
                    // only that the JSON was read in full, not any later action by the user.
                    sContext.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                    "sdk.onNativeEventCallback(%s, '%s');",
                                    GLOBAL_NATIVE_EVENT_USER_EVENT, "SUCCESS"));
                        }
                    });
                } catch (JSONException e) {
                    // Only JSONException is caught. Its message is logged and ERROR is sent to
                    // JavaScript on the GL thread.
                    Log.d("MLAdCenterSDK", e.getMessage());
                    sContext.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                    "sdk.onNativeEventCallback(%s, '%s');",
                                    GLOBAL_NATIVE_EVENT_USER_EVENT, "ERROR"));
                        }
                    });
                }

            }
        });

    }

    // 微信分享
    public static void shareToWechat(final String jsonInfo){
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads title, content and an integer type, then fills MLShareParams by type.
                // Types 1 and 2 carry title, content and a thumbnail loaded from path. Types 3 and
                // 4 carry only a picture from path, with title and content set to null.
                try {
                    JSONObject jsonObject = new JSONObject(jsonInfo);
                    final String title = jsonObject.getString("title");
                    final String content = jsonObject.getString("content");
                    final int type = jsonObject.getInt("type");

                    MLShareParams shareParams = new MLShareParams();
                    switch (type){
                        case 1:
                        case 2:{
                            shareParams.setTitle(title);// 设置微信分享的标题
                            shareParams.setContent(content);// 设置微信分享的内容
                            // BitmapFactory.decodeFile returns null when the file cannot be
                            // decoded, and that null is passed on as the thumbnail.
                            Bitmap bitmap = BitmapFactory.decodeFile(jsonObject.getString("path"));
                            shareParams.setThumb(bitmap);// 设置微信分享的缩略图
                            break;
                        }
                        case 3:
                        case 4:{
                            shareParams.setTitle(null);// 设置微信分享的标题
                            shareParams.setContent(null);// 设置微信分享的内容
                            Bitmap bitmap2 = BitmapFactory.decodeFile(jsonObject.getString("path"));
                            shareParams.setPic(bitmap2);
                            break;
                        }
                        // Any other type, such as 0 or 5, returns with no SDK call and no
                        // JavaScript event.
                        default:
                            return;
                    }

                    // The branches above treat 1 and 2 alike and 3 and 4 alike, so the type passed
                    // here is the only thing that tells the SDK which of each pair was requested.
                    MLAdCenterSDK.shareToWechat(type, shareParams, new AdShareListener() {
                        @Override
                        public void onSuccess() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_SHARE_FINISHED"));
                                }
                            });
                        }

                        @Override
                        public void onFail() {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_SHARE_ERROR"));
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    // A parsing error, such as a missing key, is only logged. JavaScript receives
                    // no SDK_SHARE_ERROR in that case.
                    Log.d("MLAdCenterSDK ","shareToWechat error:" + e.toString());
                }
            }
        });

    }

    // 直接提现
    public static void startCashOut(final String jsonInfo){
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Declared final so the success callback can read extData from the same object
                    // again later.
                    final JSONObject jsonObject = new JSONObject(jsonInfo);

                    HashMap<String, String> mpCashOutDict = new HashMap<String,String>();
                    mpCashOutDict.put("money", jsonObject.getString("money"));
                    mpCashOutDict.put("cashId",jsonObject.getString("id"));
                    // The gateway is always WeChat. The cash id comes from the key id, and extData
                    // is read from the key extData, not extraData as in showUserCenter.
                    mpCashOutDict.put("gateway","WeChat");
                    mpCashOutDict.put("extData",jsonObject.getString("extData"));

                    // Success sends SDK_TAKE_MONEY_FINISHED with the Base64 extData, the same
                    // event name the withdrawal_success broadcast produces. Failure sends
                    // SDK_TAKE_MONEY_FAILED without the SDK's message.
                    MLAdCenterSDK.startCashOutWithDict(mpCashOutDict, new WithdrawalCallBackListener() {
                        @Override
                        public void onSuccess(String message) {
                            Log.i("MLAdCenterSDK", "提现成功" + message);
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    String result = "";
                                    try {
                                        // extData is echoed back Base64-encoded with NO_WRAP. If
                                        // reading it fails, result keeps its initial value and the
                                        // event is still sent.
                                        result = Base64.encodeToString(jsonObject.getString("extData").getBytes(), Base64.NO_WRAP);
                                    }
                                    catch (Exception e) {
                                        Log.d("CashOut", e.toString());
                                    }
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s', '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_TAKE_MONEY_FINISHED", result));
                                }
                            });
                        }

                        @Override
                        public void onError(String message) {
                            Log.i("MLAdCenterSDK", "提现失败");
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_TAKE_MONEY_FAILED"));
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    // An exception while building the dictionary is only logged, so JavaScript
                    // receives neither the finished event nor the failed one.
                    Log.e("MLAdCenterSDK ","提前现金异常" + e.toString());
                }
            }
        });

    }

    // 保存绑定的邀请码
    public static void sendInvitation(final String jsonInfo){
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Forwards code and source from the JSON. Success and failure each map to one
                    // fixed event, and the SDK's returnData is only logged.
                    JSONObject jsonObject = new JSONObject(jsonInfo);
                    HashMap<String,String> params = new HashMap<>();
                    params.put("code", jsonObject.getString("code"));
                    params.put("source", jsonObject.getString("source"));

                    MLAdCenterSDK.sendInvitation(params, new BindInvitationListener() {
                        @Override
                        public void onSuccess(final String returnData) {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("TAGAD", "成功:" + returnData);
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_INVITATION_FINISHED"));
                                }
                            });

                        }

                        @Override
                        public void onFail(final String returnData) {
                            sContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("TAGAD", "失败:" + returnData);
                                    Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                            "sdk.onNativeEventCallback(%s, '%s');",
                                            GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_INVITATION_ERROR"));
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    Log.e("MLAdCenterSDK ","邀请码异常" + e.toString());
                }
            }
        });

    }

    // 预加载广告
    public static void preloadAd(final String adSpaceName, final int x, final int y, final int width, final int height){
        // Unlike showAd, there is no -1 check: the Position is always passed, even when it has -1
        // dimensions.
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Position position = new Position(x,y,width,height);
                MLAdCenterSDK.reloadInterstitialAdViewAd(adSpaceName,position);
            }
        });

    }

    // 调用预加载广告接口
    public static void showPreloadAd(final String adSpaceName){
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener mirrors showAd, so preloaded ads and directly shown ads emit the
                // same AD_EVENT phases, told apart only by adSpaceName.
                MLAdCenterSDK.showInterstitialAd(adSpaceName, new AdSdkListener() {
                    @Override
                    public void onADShow() {
                        sContext.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                        "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                        GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "SHOW", adSpaceName));
                            }
                        });
                    }

                    @Override
                    public void onADClick() {
                        sContext.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                        "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                        GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "CLICK", adSpaceName));
                            }
                        });
                    }

                    @Override
                    public void onADClose() {
                        sContext.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                        "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                        GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "CLOSE", adSpaceName));
                            }
                        });
                    }

                    @Override
                    public void onVideoComplete() {
                        sContext.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                        "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                        GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "VIDEO_COMPLETE", adSpaceName));
                            }
                        });
                    }

                    @Override
                    public void onADError() {
                        sContext.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                        "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                        GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "AD_EVENT", "ERROR", adSpaceName));
                            }
                        });
                    }
                });
            }
        });

    }

    // 关闭预加载广告
    public static void closePreloadAd(final String adSpaceName){
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the preloaded ad by space name and sends no JavaScript event.
                MLAdCenterSDK.closeInterstitialAd(adSpaceName);
            }
        });

    }

    // 快手回传信息
    public static void kuaishouSummitEvent(final String jsonInfo){
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonInfo);
                    String eventName = jsonObject.getString("eventName");

                    // Only EVENT_REGISTER triggers TurboAgent.onRegister. Any other event name is
                    // ignored without a log entry.
                    if (eventName.equals("EVENT_REGISTER")){
                        TurboAgent.onRegister();
                    }
                }catch (Exception e){
                    Log.d("KuaiShouSDK ","kuaishouSummitEvent error:" + e.toString());
                }
            }
        });
    }

    // 二维码扫描
    public static void scanQRCode(){
        // Starts a scan that accepts only QR codes, with ScanActivity as the capture screen, the
        // back camera and a beep. The decoded text comes back through onActivityResult, which
        // sends SCAN_SUCCESS or SCAN_FAIL.
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IntentIntegrator intentIntegrator = new IntentIntegrator(sContext);
                    intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);// 扫描二维码格式
                    intentIntegrator.setCaptureActivity(ScanActivity.class);
                    intentIntegrator.setPrompt("请扫描二维码");
                    intentIntegrator.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);// 使用后置相机
                    intentIntegrator.setBeepEnabled(true);// 扫描声音
                    // With barcode image saving turned off, only the decoded contents come back in
                    // the result.
                    intentIntegrator.setBarcodeImageEnabled(false);
                    intentIntegrator.initiateScan();
                }catch (Exception e){
                    Log.d("KuaiShouSDK ","kuaishouSummitEvent error:" + e.toString());
                }
            }
        });
    }


    /**
     * Runs synchronously on the caller's thread rather than switching threads. It returns 1 when
     * QRCodeUtil.createQRImage reports success, and 0 on failure or on any exception, such as a
     * missing key or a non-integer widthPix.
     */
    public static int createQRCode(final String jsonInfo){
        int nRet = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            String content = jsonObject.getString("content");
            int widthPix = jsonObject.getInt("widthPix");
            int heightPix = jsonObject.getInt("heightPix");
            String filePath = jsonObject.getString("filePath");
            boolean result = QRCodeUtil.createQRImage(content,widthPix,heightPix,null,filePath);
            if (result){
                nRet = 1;
            }
        }catch (Exception e){
            Log.e("MLAdCenterSDK ","生成QRCode异常" + e.toString());
        }
        return nRet;
    }

    // 自动登录接口
    public static void autoLogin(){
        // Acts only when MLAdCenterSDK.isLogin() is true. Otherwise nothing is sent to JavaScript,
        // so a caller waiting for SDK_LOGIN or SDK_FAILED gets no reply.
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MLAdCenterSDK.isLogin()){
                        // Success sends the same SDK_LOGIN payload as adSdkLogin. Failure sends
                        // SDK_FAILED without the SDK's message.
                        MLAdCenterSDK.autoLogin(new AutoLoginListener() {
                            @Override
                            public void onFail(String message) {
                                sContext.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                                "sdk.onNativeEventCallback(%s, '%s');",
                                                GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_FAILED"));
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final MLADLoginParams mladLoginParams) {
                                sContext.runOnGLThread(new Runnable() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.O)
                                    public void run() {
                                        try {
                                            String resultB64 = Base64.encodeToString(mladLoginParams.getUserResult().getBytes(), Base64.NO_WRAP);

                                            Cocos2dxJavascriptJavaBridge.evalString(String.format(
                                                    "sdk.onNativeEventCallback(%s, '%s', '%s', '%s');",
                                                    GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, "SDK_LOGIN", mladLoginParams.getResultSign(), resultB64));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }

                }catch (Exception e){
                    Log.e("MLAdCenterSDK ","提前现金异常" + e.toString());
                }
            }
        });

    }

    // 绑定微信
    public static void bindWechat(){
        sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bind results are only logged here. In this file, JavaScript hears of a bind only
                // through the bind_success broadcast handled in onCreate.
                MLAdCenterSDK.bindWechat(new BindListener() {
                    @Override
                    public void onSuccess() {
                        Log.i("TAGAD", "绑定成功");
                    }

                    @Override
                    public void onFail(String message) {
                        Log.i("TAGAD", "绑定失败");
                    }
                });
            }
        });

    }

    // 版本号判断

    public static synchronized int getVersionCode() {
        // Reads versionCode for this package. Any failure, including a null sContext, is caught
        // and yields 0. Being static synchronized, it locks on the AppActivity class.
        try {
            PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            return packageInfo != null ? packageInfo.versionCode : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

}
