/*
 * Inflates the login layout and wires two buttons. Guest login calls MLADSDK.loginGuest and, on
 * success, asks the owner to remove the view through the remove listener. The other button sets
 * login mode 0 and then starts authorization through AccountLauncher. The owner must set the
 * remove listener, otherwise a successful guest login leaves the overlay on screen.
 */
package com.ml.mladsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ml.mladsdk.listener.AdViewRemoveClickListener;
import com.ml.template.AccountLauncher;

/**
 * Login overlay: guest login, or WeChat authorization (the auth code comes back to MLADSDK's
 * receiver, which logs in and removes this view). The game's listener was stored by showLoginView.
 */
public class LoginView extends FrameLayout {

    /**
     * Set after construction and read only when the guest callback fires, so setting it later
     * still takes effect.
     */
    private AdViewRemoveClickListener removeClickListener;

    public LoginView(final Activity activity) {
        super(activity);
        View.inflate(activity, R.layout.view_login, this);

        findViewById(R.id.btn_guest).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MLADSDK.getInstance().loginGuest(new AdLoginListener() {
                    @Override
                    public void onSuccess(MLADLoginParams params) {
                        if (removeClickListener != null) removeClickListener.onRemove();
                    }
                });
            }
        });

        findViewById(R.id.btn_wechat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登录模式 0: 授权码用于登录
                MLADSDK.getInstance().setLoginMode(0);
                // The mode is set just before this call so authorization starts with mode 0
                // already in place.
                AccountLauncher.authorize(activity);
            }
        });
    }

    public void setRemoveClickListener(AdViewRemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }
}
