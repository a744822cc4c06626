/*
 * A settings screen offering back, account binding, logout, feedback and two policy pages.
 * onCreate registers a local broadcast receiver, and onDestroy unregisters it. The bind button
 * sets SDK login mode 1 with no bind pending, then starts authorization. When a WeChat auth
 * broadcast arrives, the receiver binds the returned code only while that mode and flag still
 * hold. Logout clears the stored token and user details, broadcasts an exit event and closes the
 * screen.
 */
package com.ml.mladsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.listener.BindListener;
import com.ml.template.AccountLauncher;
import com.ml.utils.PrefsUtils;

public class SettingActivity extends AppCompatActivity {

    private BroadcastReceiver wechatAuthReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        registerWechatReceiver();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.view_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 with bindPending false is exactly what the receiver checks, so both are
                // set before authorization starts.
                MLADSDK.getInstance().setLoginMode(1);
                MLADSDK.getInstance().setBindPending(false);
                AccountLauncher.authorize(SettingActivity.this);
            }
        });

        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is blanked rather than removed, and each profile value is reset to an
                // empty string.
                PrefsUtils.put("userToken", "");
                MLADSDK.getInstance().setPhoneCode("");
                MLADSDK.getInstance().setPhoneNumber("");
                MLADSDK.getInstance().setFullname("");
                MLADSDK.getInstance().setIdCard("");
                Intent intent = new Intent();
                intent.setAction(Constant.SEND_ACTION);
                intent.putExtra("type", "exit");
                // The broadcast stays within this app through LocalBroadcastManager. Receivers of
                // SEND_ACTION get the type "exit".
                LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(intent);
                finish();
            }
        });

        findViewById(R.id.view_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, CustomerFeedbackActivity.class);
                startActivity(intent);

            }
        });

        findViewById(R.id.view_text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, TextActivity.class);
                intent.putExtra("title", "用户政策");
                intent.putExtra("canClose", true);
                // The page address is the picture server base, then the policy path, then this
                // app's id.
                intent.putExtra("url", Constant.BASE_PIC_SERVER_URL + "/Agreement/" + MLADSDK.getInstance().getAppId());
                startActivity(intent);

            }
        });

        findViewById(R.id.view_text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, TextActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", Constant.BASE_PIC_SERVER_URL + "/Privacy/" + MLADSDK.getInstance().getAppId());
                intent.putExtra("canClose", true);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The receiver stays active for the screen's
        // whole lifetime.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatAuthReceiver);
    }


    private void registerWechatReceiver() {
        wechatAuthReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter below admits only this action, so getAction is not null here.
                if (action.equals(Constant.WECHAT_AUTH_ACTION)) {
                    String code = intent.getStringExtra("WeChatCode");
                    // Binds only after the bind button started this flow. Any other login mode or
                    // a pending bind leaves the code unused.
                    if (MLADSDK.getInstance().getLoginMode() == 1 && !MLADSDK.getInstance().isBindPending()) {
                        MLADSDK.getInstance().bindChannel("WeChat", code, new BindListener() {
                            @Override
                            public void onSuccess() {
                                // The bind result shows only as a long toast. On failure the toast
                                // text is the message passed to onFail.
                                Toast.makeText(SettingActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFail(String msg) {
                                Toast.makeText(SettingActivity.this, msg, Toast.LENGTH_LONG).show();

                            }
                        });

                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.WECHAT_AUTH_ACTION);
        // Registered in onCreate, before any button can start authorization, so the auth broadcast
        // is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatAuthReceiver, filter);

    }
}
