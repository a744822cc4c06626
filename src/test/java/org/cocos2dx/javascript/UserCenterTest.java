package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ml.mladsdk.CustomerFeedbackActivity;
import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.MLAdCenterSDK;
import com.ml.mladsdk.MLWithdrawalParams;
import com.ml.mladsdk.R;
import com.ml.mladsdk.SettingActivity;
import com.ml.mladsdk.TextActivity;
import com.ml.mladsdk.UserInfoActivity;
import com.ml.mladsdk.WithdrawalActivity;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.dialog.BingDialog;
import com.ml.mladsdk.dialog.TipDialog;
import com.ml.mladsdk.listener.UploadListener;
import com.ml.utils.PrefsUtils;
import com.ml.utils.RequestCodec;
import com.ml.utils.SignUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTest {
    static final String J = "{\"cashOutList\":[{\"name\":\"0.3元\",\"desc\":\"新人\",\"mark\":\"hot\",\"mount\":\"0.3\",\"id\":\"c1\"},"
            + "{\"name\":\"1元\",\"desc\":\"\",\"mark\":\"\",\"mount\":\"1\",\"id\":\"c2\"}],\"coinName\":\"金币\",\"coinAmount\":\"1200\","
            + "\"moneyName\":\"余额\",\"moneyAmount\":\"0.12\",\"adName\":\"banner\",\"instructions\":\"每日一次\",\"extraData\":\"{\\\"round\\\":3}\"}";
    JSONObject user;

    // the last screen the app started (the launch's permission request skipped)
    Intent next() {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && i.getComponent() == null);
        return i;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T build(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    // guest login; keeps the userResult the game got
    void signIn() throws Exception {
        login();
        String[] p = awaitScript("'SDK_LOGIN'").split("'");
        user = new JSONObject(new String(Base64.decode(p[p.length - 2], Base64.DEFAULT), "UTF-8"));
    }

    // the user center the game opens
    UserInfoActivity userCenter() throws Exception {
        signIn();
        AppActivity.showUserCenter(J);
        awaitScript("USER_EVENT, 'SUCCESS'");
        return build(UserInfoActivity.class, next());
    }

    WithdrawalActivity withdrawal(UserInfoActivity u) {
        u.findViewById(R.id.iv_withdrawal).performClick();
        return build(WithdrawalActivity.class, next());
    }

    @Test // J6
    public void showUserCenterNeedsLoginAndEveryKey() throws Exception {
        next();
        AppActivity.showUserCenter(J);
        await(() -> "请登录后进入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next());
        signIn();
        scripts.clear();
        AppActivity.showUserCenter(J.replace("\"instructions\"", "\"x\""));
        awaitScript("USER_EVENT, 'ERROR'");
        assertNull(next());
        AppActivity.showUserCenter(J);
        awaitScript("USER_EVENT, 'SUCCESS'");
        Intent i = next();
        assertEquals(UserInfoActivity.class.getName(), i.getComponent().getClassName());
        MLWithdrawalParams p = (MLWithdrawalParams) i.getSerializableExtra("data");
        assertEquals("c2", p.getCashoutList().get(1).getCashId());
        assertEquals("{\"round\":3}", p.getExtData());
        assertEquals("每日一次", p.getWithdrawalInstructions());
    }

    @Test // J19
    public void userCenterShowsUserCopiesCodeAndLoadsBanner() throws Exception {
        final int n = server.adLogs().size();
        final UserInfoActivity u = userCenter();
        assertEquals("1200", text(u, R.id.tv_coin));
        assertEquals("0.12", text(u, R.id.tv_money));
        assertEquals("金币", text(u, R.id.tv_coin_name));
        assertEquals("余额", text(u, R.id.tv_money_name));
        assertEquals(user.getString("nickName"), text(u, R.id.tv_name));
        assertEquals("邀请码:" + user.getString("userCode"), text(u, R.id.tv_code));
        assertEquals(View.GONE, u.findViewById(R.id.tv_invite).getVisibility());
        u.findViewById(R.id.tv_copy).performClick();
        ClipboardManager cb = (ClipboardManager) u.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.getString("userCode"), cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        final ViewGroup b = u.findViewById(R.id.banner_view);
        await(() -> b.getChildCount() == 1 && b.findViewById(R.id.iv_cover) == null);
        await(() -> {
            for (Map<String, String> l : server.adLogs().subList(n, server.adLogs().size())) {
                if (l.get("spaceName").equals("banner") && l.get("logType").equals("show")) return true;
            }
            return false;
        });
        // a ByteDance no fill walks on to GDT, whose ad fills the same banner views
        MLWithdrawalParams p = (MLWithdrawalParams) u.getIntent().getSerializableExtra("data");
        p.setAdName("banner_fallback");
        final UserInfoActivity f = build(UserInfoActivity.class, new Intent(u, UserInfoActivity.class).putExtra("data", p));
        await(() -> text(f, R.id.tv_app_name).startsWith("广告 "));
    }

    // a second user, signed up by another device
    String otherUsersCode() throws Exception {
        Map<String, String> m = new HashMap<>();
        m.put("channel", "Local");
        m.put("ch_password", SignUtils.encrypt("other@" + System.nanoTime(), PrefsUtils.get("ad_publicKey", ""), "utf-8"));
        String enc = new JSONObject(RequestCodec.post(server.baseUrl(), RequestCodec.buildParams(m, "user/login"))).getString("enc");
        return new JSONObject(RequestCodec.decode(enc)).getJSONObject("data").getString("userCode");
    }

    // invite dialog (shown when the host asks): own code refused, another user's code bound
    void invite(String source) throws Exception {
        String other = otherUsersCode();
        signIn();
        AppActivity.showUserCenter(J);
        awaitScript("USER_EVENT, 'SUCCESS'");
        MLWithdrawalParams p = (MLWithdrawalParams) next().getSerializableExtra("data");
        p.setShowInvite(true);
        p.setSource(source);
        MLAdCenterSDK.showUserCenterWithUserInfo(p);
        UserInfoActivity u = build(UserInfoActivity.class, next());
        View inv = u.findViewById(R.id.tv_invite);
        assertEquals(View.VISIBLE, inv.getVisibility());
        inv.performClick();
        final Dialog d = ShadowDialog.getLatestDialog();
        EditText et = d.findViewById(R.id.et_code);
        et.setText(user.getString("userCode"));
        d.findViewById(R.id.btn_submit).performClick();
        await(() -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        et.setText(other);
        d.findViewById(R.id.btn_submit).performClick();
        await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isShowing());
        awaitScript("'SDK_BIND_SUCCESS'");
    }

    @Test // J19, J18
    public void inviteCodeOfAnotherUser() throws Exception {
        invite(null);
    }

    @Test // J19: 3001 source check loop
    public void inviteCodeWithSourceGoesThroughTheSourceCheck() throws Exception {
        invite("shop");
    }

    @Test // J16
    public void takeMoneyCallbackUpdatesOpenScreens() throws Exception {
        UserInfoActivity u = userCenter();
        WithdrawalActivity w = withdrawal(u);
        assertEquals("1200", text(w, R.id.tv_my_amount));
        AppActivity.tackMoneyCallback("{\"yuanbao\":\"900\",\"money\":\"0.09\",\"name\":\"n\"}");
        idle();
        assertEquals("1200", text(u, R.id.tv_coin));
        assertEquals("1200", text(w, R.id.tv_my_amount));
        AppActivity.tackMoneyCallback("{\"yuanbao\":\"900\",\"money\":\"0.09\",\"name\":\"n\",\"reason\":\"r\"}");
        await(() -> "900".equals(text(w, R.id.tv_my_amount)));
        assertEquals("900", text(u, R.id.tv_coin));
        assertEquals("0.09", text(u, R.id.tv_money));
    }

    View item(WithdrawalActivity w, int i) {
        RecyclerView rv = w.findViewById(R.id.rcv_content);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 600);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    void uploaded(int type, final boolean[] ok, String... kv) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        ok[0] = false;
        MLAdCenterSDK.upload(type, m, new UploadListener() {
            public void onSuccess(String r) {
                ok[0] = true;
            }

            public void onFail(String msg) {
            }
        });
        await(() -> ok[0]);
    }

    @Test // J20, J18
    public void withdrawalScreen() throws Exception {
        final WithdrawalActivity w = withdrawal(userCenter());
        assertTrue(((RadioButton) w.findViewById(R.id.rb_weixin)).isChecked());
        w.findViewById(R.id.btn_record).performClick();
        assertEquals("该功能即将开放", ShadowToast.getTextOfLatestToast());
        w.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());
        item(w, 1).performClick();
        item(w, 0).performClick();
        assertTrue(item(w, 0).isSelected());
        assertFalse(item(w, 1).isSelected());
        // Alipay: withdraw refuses it
        w.findViewById(R.id.rb_alipay).performClick();
        w.findViewById(R.id.btn_withdraw).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TipDialog);
        assertEquals("暂不支持支付宝提现", ((TextView) d.findViewById(R.id.tv_desc)).getText().toString());
        d.findViewById(R.id.tv_submit).performClick();
        w.findViewById(R.id.rb_weixin).performClick();
        // bind WeChat: its auth answer comes back as a broadcast
        w.findViewById(R.id.view_bind).performClick();
        LocalBroadcastManager.getInstance(w).sendBroadcast(new Intent(Constant.WECHAT_AUTH_ACTION).putExtra("WeChatCode", "wx" + System.nanoTime()));
        await(() -> "已绑定".equals(text(w, R.id.tv_bind)));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // no phone: server refuses -> bind-phone dialog
        w.findViewById(R.id.btn_withdraw).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof BingDialog);
        assertFalse(w.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        boolean[] ok = new boolean[1];
        uploaded(2, ok, "sendTo", "+86-13800138000", "codeType", "Bind");
        uploaded(1, ok, "phoneNumber", "13800138000", "phoneCode", "86", "verifyCode", server.lastCode("+86-13800138000"));
        uploaded(0, ok, "fullname", "张三", "idCard", "110101199001011234");
        w.findViewById(R.id.btn_withdraw).performClick();
        awaitScript("'SDK_TAKE_MONEY_FINISHED', '{\"cashId\":\"c1\"}'");
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertTrue(w.isFinishing());
    }

    @Test // J21, J18
    public void settingScreen() throws Exception {
        UserInfoActivity u = userCenter();
        u.findViewById(R.id.iv_setting).performClick();
        Intent si = next();
        assertEquals(SettingActivity.class.getName(), si.getComponent().getClassName());
        SettingActivity s = build(SettingActivity.class, si);
        s.findViewById(R.id.view_feedback).performClick();
        assertEquals(CustomerFeedbackActivity.class.getName(), next().getComponent().getClassName());
        String app = "/" + MLADSDK.getInstance().getAppId();
        s.findViewById(R.id.view_text1).performClick();
        Intent t = next();
        assertEquals(TextActivity.class.getName(), t.getComponent().getClassName());
        assertTrue(t.getStringExtra("url").startsWith(server.pageUrl()) && t.getStringExtra("url").endsWith("/Agreement" + app));
        s.findViewById(R.id.view_text2).performClick();
        assertTrue(next().getStringExtra("url").endsWith("/Privacy" + app));
        s.findViewById(R.id.iv_back).performClick();
        assertTrue(s.isFinishing());
        s = build(SettingActivity.class, si);
        assertTrue(MLAdCenterSDK.isLogin());
        s.findViewById(R.id.btn_exit).performClick();
        assertFalse(MLAdCenterSDK.isLogin());
        assertTrue(s.isFinishing());
        awaitScript("'SDK_LOGOUT'");
        assertTrue(u.isFinishing());
    }

    @Test // J22
    public void textPageClosesOnlyWhenAllowed() throws Exception {
        Intent i = new Intent(app, TextActivity.class).putExtra("url", server.pageUrl() + "notice");
        TextActivity t = build(TextActivity.class, new Intent(i).putExtra("canClose", false));
        assertEquals(View.GONE, t.findViewById(R.id.iv_back).getVisibility());
        assertTrue(t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(t.isFinishing());
        t.handleJsCall(null, "{\"method\":\"Close\"}");
        assertTrue(t.isFinishing());
        t = build(TextActivity.class, new Intent(i).putExtra("canClose", true));
        assertEquals(View.VISIBLE, t.findViewById(R.id.iv_back).getVisibility());
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(t.isFinishing());
    }

    @Test // J23
    public void feedbackIsSentAndClosesScreen() throws Exception {
        signIn();
        CustomerFeedbackActivity f = build(CustomerFeedbackActivity.class, new Intent(app, CustomerFeedbackActivity.class));
        EditText et = f.findViewById(R.id.et_content);
        et.setText("  ");
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        idle();
        assertFalse(f.isFinishing());
        final String text = "卡顿 " + System.nanoTime();
        et.setText(text);
        f.findViewById(R.id.btn_submit).performClick();
        await(() -> server.feedbacks().toString().contains(text));
        await(f::isFinishing);
        Map<String, String> fb = new HashMap<>();
        fb.put("content", text);
        fb.put("userId", user.getString("userId"));
        assertTrue(server.feedbacks().contains(fb));
    }
}
