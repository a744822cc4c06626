/*
 * Shows a modal dialog that binds a phone number: the user asks for an SMS code, then submits the
 * number with that code. The button handlers check the input, build a request body with
 * RequestCodec and pass it to getData, which posts it on a new thread and hands the reply to
 * handler under the caller's what code, or under 400 if any exception is thrown. handler parses
 * each reply and reports to the BindListener, and after a successful code request it drives a
 * 60-step countdown on the get-code button. The click handlers, handler and timer share
 * mPhoneNumber, second and the timer fields.
 */
package com.ml.mladsdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.R;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.listener.BindListener;
import com.ml.utils.DisplayUtils;
import com.ml.utils.RequestCodec;
import com.ml.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BingDialog extends Dialog {

    /**
     * Holds the Activity passed to the constructor, used for inflating, toasts and the dp-to-pixel
     * width.
     */
    private Context mActivity;
    private boolean mCanClose = false;
    private BindListener mBindListener;
    /**
     * Rewritten on every button click and read by handler when a bind succeeds, so it holds the
     * number from the latest click.
     */
    private String mPhoneNumber;
    private String mVerifyCode;
    private View rootView;
    private EditText et_phone;
    private EditText et_code;
    private Button btn_submit;
    private Button btn_get_code;
    private ImageView iv_back;
    public OnCloseListener mOnCloseListener;

    //获取验证码时间倒数计时
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Countdown value shown on the get-code button; stopTimer puts it back to 60 for the next
     * request.
     */
    private int second = 60;

    /**
     * canClose only sets the first visibility of the back icon; setBackVis can change it later.
     */
    public BingDialog(@NonNull Activity activity, boolean canClose) {
        super(activity, R.style.ChooseImageDialogTheme);
        this.mActivity = activity;
        this.mCanClose = canClose;
        init();
        // Blocks cancelling by the back key or an outside touch, so in this class the dialog
        // closes through the back icon or a successful bind.
        this.setCancelable(false);
    }

    private void init() {
        // The views are inflated and looked up here in the constructor, so setBackVis works before
        // the dialog is shown.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_bind_phone, null);
        setContentView(rootView);

        iv_back = rootView.findViewById(R.id.iv_back);
        et_phone = rootView.findViewById(R.id.et_phone);
        et_code = rootView.findViewById(R.id.et_code);
        btn_submit = rootView.findViewById(R.id.btn_submit);
        btn_get_code = rootView.findViewById(R.id.btn_get_code);

        iv_back.setVisibility(mCanClose ? View.VISIBLE : View.GONE);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;//对齐
        // The width is fixed at 335 dp, converted to pixels for the current screen, and the height
        // follows the content.
        lp.width = DisplayUtils.dp2px(mActivity, 335);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click listeners are attached when the dialog is first created on show, not in the
        // constructor.
        initListener();
    }

    private void initListener() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes first and then tells the optional close listener; the BindListener is not
                // called on this path.
                dismiss();
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClose();
                }
            }
        });

        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone must be non-empty and made only of ASCII digits, of any length; for
                // example "12345" is sent as "+86-12345".
                mPhoneNumber = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    Toast.makeText(mActivity, "请填写你的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mPhoneNumber.matches("[0-9]+")) {
                    Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("sendTo", "+86-" + mPhoneNumber);
                params.put("codeType", "Bind");
                // The reply comes back to handler under the what code Constant.GETCODE.
                String req_params = RequestCodec.buildParams(params, Constant.SEND_VERIFYCODE);
                getData(Constant.BASE_SERVER_URL, req_params, Constant.GETCODE);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both boxes are read again, so the number bound is the one in the box now, not
                // necessarily the one the code was sent to.
                mPhoneNumber = et_phone.getText().toString().trim();
                mVerifyCode = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    Toast.makeText(mActivity, "请填写你的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mVerifyCode)) {
                    Toast.makeText(mActivity, "请填验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!mPhoneNumber.matches("[0-9]+")) {
                    Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("phoneNumber", mPhoneNumber);
                params.put("verifyCode", mVerifyCode);
                // Here the country code goes as a separate bare "86", while the code request puts
                // it as a prefix in sendTo.
                params.put("phoneCode", "86");
                String req_params = RequestCodec.buildParams(params, Constant.USER_BINDPHONE);
                getData(Constant.BASE_SERVER_URL, req_params, Constant.BINDPHONE);
            }
        });
    }


    /**
     * Each call runs on its own new thread, so replies from several calls reach handler in the
     * order they finish.
     */
    private void getData(final String url, final String post_data, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    String result = RequestCodec.post(url, post_data);
                    message.what = what;
                    message.obj = result;
                } catch (Exception e) {
                    // Any exception from the post turns into what 400 with a retry message, and
                    // the caller's what code is dropped. handler then reports it through the
                    // BindListener, even for a code request.
                    message.what = 400;
                    message.obj = "绑定失败,请重试";
                }
                // sendMessage moves the result to the handler's thread, where the UI may be
                // touched.
                handler.sendMessage(message);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message's obj is cast to String before the switch, so every sender, the timer
            // tick included, must put a String or null in obj.
            String message = (String) msg.obj;
            switch (msg.what) {

                case 400:
                    if (BingDialog.this.mBindListener != null) {
                        mBindListener.onFail(message);
                    }
                    break;

                // A bind reply is JSON holding an encoded enc payload and a sign over it. The
                // signature is checked against enc with the SDK public key before the decoded
                // content is parsed.
                case 11:
                    String enc = null;
                    String sign = null;
                    String resCont = null;
                    try {
                        JSONObject jo = new JSONObject(message);
                        if (jo.has("enc")) {
                            enc = jo.getString("enc");
                            sign = jo.getString("sign");
                            resCont = RequestCodec.decode(enc);
                        }

                        // A failed check reports to the listener and returns before the payload is
                        // read, and the dialog stays open.
                        if (!SignUtils.verify(enc, sign, MLADSDK.getInstance().getPublicKey(), "utf-8")) {
                            if (BingDialog.this.mBindListener != null) {
                                mBindListener.onFail("验签失败");
                            }
                            return;
                        }

                        // The decoded payload carries an int result, where 200 means success. Any
                        // other value is reported with msg appended; for example, result 500 with
                        // msg "x" gives "错误码：500x".
                        JSONObject b_json = new JSONObject(resCont);
                        int code = b_json.getInt("result");
                        if (200 == code) {
                            if (BingDialog.this.mBindListener != null) {
                                // onSuccess fires before the SDK is updated, so a listener that
                                // reads the phone number from MLADSDK inside onSuccess still sees
                                // the old value.
                                mBindListener.onSuccess();
                            }
                            MLADSDK.getInstance().setPhoneNumber(mPhoneNumber);
                            MLADSDK.getInstance().setPhoneCode("86");
                            // The dialog closes only after the number and the country code 86 are
                            // saved in the SDK.
                            BingDialog.this.dismiss();
                        } else {
                            if (BingDialog.this.mBindListener != null) {
                                mBindListener.onFail("错误码：" + b_json.getInt("result") + b_json.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply or a missing key lands here and gives a generic
                        // failure.
                        e.printStackTrace();
                        if (BingDialog.this.mBindListener != null) {
                            mBindListener.onFail("绑定失败，请重试");
                        }
                    }
                    break;

                // For a code-request reply, result 200 starts the countdown, any other result
                // shows the reply's msg as a toast, and a parse error shows a generic toast; the
                // BindListener is not told.
                case 12:
                    JSONObject b_result = null;
                    try {
                        JSONObject r_json = new JSONObject(message);
                        if (r_json.has("enc")) {
                            enc = r_json.getString("enc");
                            resCont = RequestCodec.decode(enc);
                        } else {
                            // Without enc the content is empty, so new JSONObject throws and
                            // control falls to the generic toast.
                            resCont = "";
                        }
                        b_result = new JSONObject(resCont);
                        int resultCode = b_result.getInt("result");
                        if (resultCode == 200) {
                            startTimer();
                        } else {
                            Toast.makeText(mActivity, r_json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Each timer tick shows the count and then lowers it. Starting at 60, the button
                // reads 60S down to 1S over 60 ticks, and the tick that shows 1S brings second to
                // 0 and resets the button.
                case 100:
                    btn_get_code.setText(second + "S");
                    second--;
                    if (second == 0) {
                        stopTimer();
                    }
                    break;
            }
        }
    };

    /**
     * Disables the button so no new code request can start during the countdown. The first tick
     * fires at once and then every 1000 ms on the Timer's own thread.
     */
    private void startTimer() {
        btn_get_code.setEnabled(false);
        // Timer and task are made only when absent; stopTimer sets both to null because a
        // cancelled Timer or TimerTask cannot be scheduled again.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                public void run() {
                    Message msg = new Message();
                    msg.what = 100;
                    // A String obj keeps the cast in handleMessage from failing; the value itself
                    // is never read.
                    msg.obj = "121";
                    handler.sendMessage(msg);
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * Runs on the handler thread when the count reaches 0. It re-enables the button, puts its
     * label back and resets second.
     */
    private void stopTimer() {
        btn_get_code.setEnabled(true);
        btn_get_code.setText("获取");
        second = 60;
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * onSuccess is called only for a bind reply; a code request reaches this listener only through
     * the 400 path.
     */
    public void setOnBindListener(BindListener listener) {
        this.mBindListener = listener;
    }

    public void setBackVis(boolean vis) {
        iv_back.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /**
     * 关闭接口回调
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Called only from the back icon, after the dialog has been dismissed.
     */
    public void setOnCloseListener(OnCloseListener listener) {
        this.mOnCloseListener = listener;
    }

}
