/*
 * Shows a withdrawal screen: it reads MLWithdrawalParams from the intent's "data" extra, shows the
 * coin name, balance, instructions and a three-column grid of cash-out entries, and lets the user
 * pick a payout way and an amount before calling MLADSDK.withdraw. onCreate must run initViews
 * before bindListeners, because the listeners attach to views and to the adapter that initViews
 * creates. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * updates the balance and the WeChat binding label while the screen is open. On a successful
 * withdrawal the activity broadcasts the cash id to the host app and finishes.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ml.mladsdk.adapter.WithdrawAdapter;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.config.DataBean;
import com.ml.mladsdk.dialog.TipDialog;
import com.ml.mladsdk.listener.BindListener;
import com.ml.mladsdk.listener.WithdrawalCallBackListener;
import com.ml.template.AccountLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalActivity extends AppCompatActivity {
    private List<DataBean> dataList = new ArrayList<>();
    /**
     * Payout channel string passed to withdraw, "WeChat" or "AliPay"; it is null until the radio
     * group reports a check, and bindListeners checks the WeChat button by default.
     */
    private String selectedWay = null;
    private String coinName;
    private String coinAmount;
    private String extData;
    private RecyclerView recyclerView;
    private WithdrawAdapter adapter;
    private RadioButton weixinRadio;
    private RadioButton alipayRadio;
    /**
     * Cash-out entry last tapped in the grid; it stays null until a tap, and while null the
     * withdraw button sends nothing.
     */
    private DataBean selectedData = null;
    private TextView instructionsText;
    private LinearLayout bindLayout;
    private TextView myAmountText;
    private TextView bindText;
    private TextView bindTypeText;
    private ImageView backButton;
    private View bindView;
    private RadioGroup wayGroup;
    private MLWithdrawalParams params;
    private TextView nameText;
    private Button withdrawButton;
    private Button recordButton;
    /**
     * Kept as a field so onDestroy unregisters the same receiver instance that onCreate
     * registered.
     */
    private BroadcastReceiver actionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        // Order matters: bindListeners uses the adapter and views set here, and the receiver
        // writes to those same views.
        initViews();
        bindListeners();
        registerActionReceiver();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
    }

    private void initViews() {
        //初始化intent数据
        params = (MLWithdrawalParams) getIntent().getSerializableExtra("data");
        coinName = params.getCurrentCoinDict().getCoinName();
        coinAmount = params.getCurrentCoinDict().getCoinAmount();
        backButton = findViewById(R.id.iv_back);
        nameText = findViewById(R.id.tv_name);
        myAmountText = findViewById(R.id.tv_my_amount);
        wayGroup = findViewById(R.id.rg_way);
        weixinRadio = findViewById(R.id.rb_weixin);
        alipayRadio = findViewById(R.id.rb_alipay);
        bindText = findViewById(R.id.tv_bind);
        bindTypeText = findViewById(R.id.tv_bind_type);
        bindView = findViewById(R.id.view_bind);
        withdrawButton = findViewById(R.id.btn_withdraw);
        bindLayout = findViewById(R.id.ll_bing);
        recordButton = findViewById(R.id.btn_record);
        instructionsText = findViewById(R.id.tv_instructions);
        nameText.setText(coinName);
        myAmountText.setText(coinAmount);
        if (params != null && !TextUtils.isEmpty(params.getWithdrawalInstructions())) {
            instructionsText.setText(params.getWithdrawalInstructions());
        }
        // extData is forwarded unchanged to withdraw and becomes an empty string when the params
        // carry none.
        if (params != null && !TextUtils.isEmpty(params.getExtData())) {
            extData = params.getExtData();
        } else {
            extData = "";
        }
        // When the SDK's user params already hold a WeChat binding, the bound text is shown and
        // the bind hint hidden; otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(MLADSDK.getInstance().getUserParams().getData().getBindInfo().getWeChat())) {
            bindText.setText("已绑定");
            bindTypeText.setVisibility(View.GONE);
        }
        recyclerView = findViewById(R.id.rcv_content);
        // Three columns, so six cash-out entries fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        dataList.clear();
        dataList.addAll(params.getCashoutList());
        adapter = new WithdrawAdapter(WithdrawalActivity.this, dataList);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //提现方式选择
        wayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves selectedWay as it was.
                if (checkedId == R.id.rb_weixin) {
                    selectedWay = "WeChat";
                } else if (checkedId == R.id.rb_alipay) {
                    selectedWay = "AliPay";
                }
            }
        });
        //设置监听
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login mode 1 with bindPending false is the state the receiver checks before it
                // binds the WeChat code that comes back from authorize.
                MLADSDK.getInstance().setLoginMode(1);
                MLADSDK.getInstance().setBindPending(false);
                AccountLauncher.authorize(WithdrawalActivity.this);
            }
        });
        //RecyclerView监听
        adapter.setOnItemClickListener(new WithdrawAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Single choice: only the tapped position ends checked and becomes selectedData,
                // so taps on 1 and then 4 leave only item 4 checked; notifyDataSetChanged then
                // redraws every cell so the old highlight clears.
                for (int i = 0; i < dataList.size(); i++) {
                    if (i == position) {
                        dataList.get(i).setCheck(true);
                        selectedData = dataList.get(i);
                        continue;
                    }
                    dataList.get(i).setCheck(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
        //提现监听
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A way and an amount must both be chosen; each missing choice shows a toast and
                // nothing is sent.
                if (selectedWay == null) {
                    Toast.makeText(WithdrawalActivity.this, "请选择提现方式", Toast.LENGTH_LONG).show();
                    return;
                }
                if (selectedData == null) {
                    Toast.makeText(WithdrawalActivity.this, "请选择提现金额", Toast.LENGTH_LONG).show();
                    return;
                }
                MLADSDK.getInstance().setWithdrawMode(1);
                // Sends the chosen entry's amount and cash id, the way string and extData; the
                // callback either broadcasts success or shows an error dialog.
                MLADSDK.getInstance().withdraw(WithdrawalActivity.this,
                        selectedData.getAmount(), selectedData.getCashId(), selectedWay, extData,
                        new WithdrawalCallBackListener() {
                            @Override
                            public void onSuccess(String message) {
                                //提现成功广播  把信息传给主应用
                                Toast.makeText(WithdrawalActivity.this, "提现成功", Toast.LENGTH_LONG).show();
                                // Listeners for SEND_ACTION get type "withdrawal_success" and an
                                // "extra" JSON string holding cashId; the screen finishes after
                                // sending.
                                Intent intent = new Intent();
                                intent.setAction(Constant.SEND_ACTION);
                                intent.putExtra("type", "withdrawal_success");
                                JSONObject jsonObject = new JSONObject();
                                // If put throws, the object stays empty and the extra is sent as
                                // "{}".
                                try {
                                    jsonObject.put("cashId", selectedData.getCashId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                intent.putExtra("extra", jsonObject.toString());
                                LocalBroadcastManager.getInstance(WithdrawalActivity.this).sendBroadcast(intent);
                                finish();
                            }

                            @Override
                            public void onError(String errorMsg) {
                                // The error stays on screen in a dialog and the activity is not
                                // finished, so another withdraw tap is possible.
                                showTipDialog(errorMsg);
                            }
                        });

            }
        });
        // This runs after the radio group listener is set, so the default WeChat choice reaches
        // selectedWay; placed before that listener, selectedWay would stay null.
        weixinRadio.performClick();
        // The record button only shows a toast and opens nothing.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(WithdrawalActivity.this, "该功能即将开放", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Shows msg in a TipDialog with no title and no cancel button; submit and cancel both just
     * dismiss it.
     */
    private void showTipDialog(String msg) {
        final TipDialog tipDialog = new TipDialog(WithdrawalActivity.this);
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

    //注册广播接收者
    private void registerActionReceiver() {
        //初始化actionReceiver对象
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An auth result is used only in login mode 1 with no bind pending, the state the
                // bind view click sets; the "WeChatCode" extra then goes to bindChannel.
                if (intent.getAction().equals(Constant.WECHAT_AUTH_ACTION)) {
                    String wechatCode = intent.getStringExtra("WeChatCode");
                    if (MLADSDK.getInstance().getLoginMode() == 1) {
                        if (!MLADSDK.getInstance().isBindPending()) {

                            MLADSDK.getInstance().bindChannel("WeChat", wechatCode, new BindListener() {
                                @Override
                                public void onSuccess() {
                                    Toast.makeText(WithdrawalActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                                    // The label changes only if the user params now hold a WeChat
                                    // binding.
                                    if (!TextUtils.isEmpty(MLADSDK.getInstance().getUserParams().getData().getBindInfo().getWeChat())) {
                                        bindText.setText("已绑定");
                                        bindTypeText.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onFail(String errorMsg) {
                                    Toast.makeText(WithdrawalActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                                    // On failure the bind layout is set visible.
                                    bindLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } else if (intent.getAction().equals(Constant.RECEIVE_ACTION)) {
                    // The "num" extra replaces the shown balance text as it is.
                    String num = intent.getStringExtra("num");
                    myAmountText.setText(num);
                } else if (intent.getAction().equals(Constant.BING_OTHER_SUCCESS)) {
                    // Binding finished elsewhere: the SDK's bind info is read again instead of
                    // anything in the intent.
                    if (!TextUtils.isEmpty(MLADSDK.getInstance().getUserParams().getData().getBindInfo().getWeChat())) {
                        bindText.setText("已绑定");
                        bindTypeText.setVisibility(View.GONE);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.WECHAT_AUTH_ACTION);
        intentFilter.addAction(Constant.RECEIVE_ACTION);
        intentFilter.addAction(Constant.BING_OTHER_SUCCESS);
        // These actions reach the receiver only when sent through LocalBroadcastManager in the
        // same process.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);

    }
}
