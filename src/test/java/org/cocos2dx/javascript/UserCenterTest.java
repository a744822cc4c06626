package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ml.mladsdk.dialog.TipDialog;
import com.ml.mladsdk.listener.UploadListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTest {
    /**
     * Two cash-out options (c1 and c2), coin and money amounts, the ad space name "banner" that
     * the ad-log check matches, and extraData given as a JSON string. Its escapes unwrap to
     * {"round":3}, which the params carry as text.
     */
    static final String CENTER_JSON = "{\"cashOutList\":[{\"name\":\"0.3元\",\"desc\":\"新人\",\"mark\":\"hot\",\"mount\":\"0.3\",\"id\":\"c1\"},"
            + "{\"name\":\"1元\",\"desc\":\"\",\"mark\":\"\",\"mount\":\"1\",\"id\":\"c2\"}],\"coinName\":\"金币\",\"coinAmount\":\"1200\","
            + "\"moneyName\":\"余额\",\"moneyAmount\":\"0.12\",\"adName\":\"banner\",\"instructions\":\"每日一次\",\"extraData\":\"{\\\"round\\\":3}\"}";
    /**
     * The userResult from the last signIn; tests read nickName, userCode and userId from it.
     */
    JSONObject user;

    // the last screen the app started (the launch's permission request skipped)
    Intent next() {
        // Pops started intents, skipping those without a component, and returns the first one with
        // a component. It returns null once the queue is empty, and every call consumes what it
        // reads.
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    /**
     * Throws if the id is missing or its view is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Creates a fresh activity from the recorded intent and brings it to resumed, since the
        // shadow only records the start.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // guest login; keeps the userResult the game got
    void signIn() throws Exception {
        user = login();
    }

    // the user center the game opens
    UserInfoActivity userCenter() throws Exception {
        // Login has to come first: without it, showUserCenter only shows a toast and starts no
        // screen, as the first test shows.
        signIn();
        AppActivity.showUserCenter(CENTER_JSON);
        // Waiting for SUCCESS first ensures the UserInfoActivity intent has been recorded before
        // next() reads it.
        awaitScript("USER_EVENT, 'SUCCESS'");
        return build(UserInfoActivity.class, next());
    }

    WithdrawalActivity withdrawal(UserInfoActivity center) {
        center.findViewById(R.id.iv_withdrawal).performClick();
        return build(WithdrawalActivity.class, next());
    }

    @Test
    public void showUserCenterNeedsLoginAndEveryKey() throws Exception {
        // Takes any intent already queued, so the assertNull calls below see only what
        // showUserCenter starts.
        next();
        AppActivity.showUserCenter(CENTER_JSON);
        await(() -> "请登录后进入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next());
        signIn();
        scripts.clear();
        // Renaming the instructions key removes it. The call then reports ERROR and starts
        // nothing, which shows that every key is required.
        AppActivity.showUserCenter(CENTER_JSON.replace("\"instructions\"", "\"x\""));
        awaitScript("USER_EVENT, 'ERROR'");
        assertNull(next());
        AppActivity.showUserCenter(CENTER_JSON);
        awaitScript("USER_EVENT, 'SUCCESS'");
        Intent started = next();
        assertEquals(UserInfoActivity.class.getName(), started.getComponent().getClassName());
        // get(1) is the second cash-out entry, so its id is c2.
        MLWithdrawalParams params = (MLWithdrawalParams) started.getSerializableExtra("data");
        assertEquals("c2", params.getCashoutList().get(1).getCashId());
        assertEquals("{\"round\":3}", params.getExtData());
        assertEquals("每日一次", params.getWithdrawalInstructions());
    }

    @Test
    public void userCenterShowsUserCopiesCodeAndLoadsBanner() throws Exception {
        // The server's ad log is shared across tests, so only entries added after this index are
        // searched.
        final int logsBefore = server.adLogs().size();
        final UserInfoActivity center = userCenter();
        assertEquals("1200", text(center, R.id.tv_coin));
        assertEquals("0.12", text(center, R.id.tv_money));
        assertEquals("金币", text(center, R.id.tv_coin_name));
        assertEquals("余额", text(center, R.id.tv_money_name));
        assertEquals(user.getString("nickName"), text(center, R.id.tv_name));
        assertEquals("邀请码:" + user.getString("userCode"), text(center, R.id.tv_code));
        // The invite entry stays hidden unless showInvite is set, as invite() does.
        assertEquals(View.GONE, center.findViewById(R.id.tv_invite).getVisibility());
        assertTrue(((ImageView) center.findViewById(R.id.iv_head)).getDrawable() instanceof ColorDrawable); // a guest has no avatar
        center.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.getString("userCode"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        final ViewGroup banner = center.findViewById(R.id.banner_view);
        await(() -> banner.getChildCount() == 1 && banner.findViewById(R.id.iv_cover) == null);
        await(() -> {
            for (Map<String, String> adLog : server.adLogs().subList(logsBefore, server.adLogs().size())) {
                // Matches the adName "banner" from CENTER_JSON together with a show log.
                if (adLog.get("spaceName").equals("banner") && adLog.get("logType").equals("show")) return true;
            }
            return false;
        });
        // a ByteDance no fill walks on to GDT, whose ad fills the same banner views
        MLWithdrawalParams params = (MLWithdrawalParams) center.getIntent().getSerializableExtra("data");
        params.setAdName("banner_fallback");
        // A fresh intent carrying the changed params builds a second center that loads the other
        // ad name.
        final UserInfoActivity fallback = build(UserInfoActivity.class, new Intent(center, UserInfoActivity.class).putExtra("data", params));
        await(() -> text(fallback, R.id.tv_app_name).startsWith("广告 "));
        // so does a channel this client has no SDK for
        params.setAdName("banner_other");
        final UserInfoActivity other = build(UserInfoActivity.class, new Intent(center, UserInfoActivity.class).putExtra("data", params));
        await(() -> text(other, R.id.tv_app_name).startsWith("广告 "));
    }

    @Test // a WeChat user's picture comes from the backend into the user center
    public void weChatUserSeesAvatar() throws Exception {
        AppActivity.adSdkLogin(1);
        // nanoTime makes each run's code different from earlier ones.
        weChatCode("wx" + System.nanoTime());
        awaitScript("'SDK_LOGIN'");
        assertTrue(MLADSDK.getInstance().getUserParams().getData().getAvatar().startsWith(server.root() + "/avatar/"));
        AppActivity.showUserCenter(CENTER_JSON);
        awaitScript("USER_EVENT, 'SUCCESS'");
        final ImageView avatar = build(UserInfoActivity.class, next()).findViewById(R.id.iv_head);
        // ColorDrawable is what a guest's head shows, so a different drawable means the picture
        // has loaded.
        await(() -> avatar.getDrawable() != null && !(avatar.getDrawable() instanceof ColorDrawable));
    }

    // invite dialog (shown when the host asks): own code refused, another user's code bound
    void invite(String source) throws Exception {
        // Taken before signIn, so signIn's login is the last one made before the dialog opens.
        String other = otherUsersCode();
        signIn();
        AppActivity.showUserCenter(CENTER_JSON);
        awaitScript("USER_EVENT, 'SUCCESS'");
        // The params the game's call produced are reused with the invite entry turned on and
        // passed straight to the SDK, which starts a second center.
        MLWithdrawalParams params = (MLWithdrawalParams) next().getSerializableExtra("data");
        params.setShowInvite(true);
        params.setSource(source);
        MLAdCenterSDK.showUserCenterWithUserInfo(params);
        UserInfoActivity center = build(UserInfoActivity.class, next());
        View inviteEntry = center.findViewById(R.id.tv_invite);
        assertEquals(View.VISIBLE, inviteEntry.getVisibility());
        inviteEntry.performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        EditText codeInput = dialog.findViewById(R.id.et_code);
        // The user's own code is refused with a toast, and the dialog stays open for another try.
        codeInput.setText(user.getString("userCode"));
        dialog.findViewById(R.id.btn_submit).performClick();
        await(() -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // Another user's code binds, closes the dialog and sends SDK_BIND_SUCCESS to the game.
        codeInput.setText(other);
        dialog.findViewById(R.id.btn_submit).performClick();
        await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        awaitScript("'SDK_BIND_SUCCESS'");
    }

    @Test
    public void inviteCodeOfAnotherUser() throws Exception {
        invite(null);
    }

    @Test // 3001 source check loop
    public void inviteCodeWithSourceGoesThroughTheSourceCheck() throws Exception {
        invite("shop");
    }

    @Test
    public void takeMoneyCallbackUpdatesOpenScreens() throws Exception {
        UserInfoActivity center = userCenter();
        WithdrawalActivity withdrawal = withdrawal(center);
        assertEquals("1200", text(withdrawal, R.id.tv_my_amount));
        // This first callback has no "reason" key, and both screens keep 1200. idle() runs the
        // main looper so that the missing change is really tested.
        AppActivity.tackMoneyCallback("{\"yuanbao\":\"900\",\"money\":\"0.09\",\"name\":\"n\"}");
        idle();
        assertEquals("1200", text(center, R.id.tv_coin));
        assertEquals("1200", text(withdrawal, R.id.tv_my_amount));
        // With a reason present, both open screens take the new amounts.
        AppActivity.tackMoneyCallback("{\"yuanbao\":\"900\",\"money\":\"0.09\",\"name\":\"n\",\"reason\":\"r\"}");
        await(() -> "900".equals(text(withdrawal, R.id.tv_my_amount)));
        assertEquals("900", text(center, R.id.tv_coin));
        assertEquals("0.09", text(center, R.id.tv_money));
    }

    View item(WithdrawalActivity withdrawal, int position) {
        RecyclerView amounts = withdrawal.findViewById(R.id.rcv_content);
        // An unlaid-out RecyclerView has no children, so it is measured and laid out at a fixed
        // 1080x600 to create the view holders before one is looked up.
        amounts.measure(0, 0);
        amounts.layout(0, 0, 1080, 600);
        return amounts.findViewHolderForAdapterPosition(position).itemView;
    }

    void uploaded(int type, final boolean[] ok, String... keysAndValues) throws Exception {
        // Reset before each upload. onFail leaves it false, so a failed upload never satisfies the
        // await.
        ok[0] = false;
        MLAdCenterSDK.upload(type, map(keysAndValues), new UploadListener() {
            public void onSuccess(String result) {
                ok[0] = true;
            }

            public void onFail(String msg) {
            }
        });
        await(() -> ok[0]);
    }

    @Test
    public void withdrawalScreen() throws Exception {
        final WithdrawalActivity withdrawal = withdrawal(userCenter());
        assertTrue(((RadioButton) withdrawal.findViewById(R.id.rb_weixin)).isChecked());
        withdrawal.findViewById(R.id.btn_record).performClick();
        assertEquals("该功能即将开放", ShadowToast.getTextOfLatestToast());
        withdrawal.findViewById(R.id.btn_withdraw).performClick();
        // No amount is selected yet, so withdraw only shows a toast.
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());
        item(withdrawal, 1).performClick();
        // Selection is single: clicking item 0 after item 1 clears item 1.
        item(withdrawal, 0).performClick();
        assertTrue(item(withdrawal, 0).isSelected());
        assertFalse(item(withdrawal, 1).isSelected());
        // Alipay: withdraw refuses it
        withdrawal.findViewById(R.id.rb_alipay).performClick();
        withdrawal.findViewById(R.id.btn_withdraw).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TipDialog);
        assertEquals("暂不支持支付宝提现", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
        // Confirming the tip closes it, and WeChat is chosen again for the rest of the test.
        dialog.findViewById(R.id.tv_submit).performClick();
        withdrawal.findViewById(R.id.rb_weixin).performClick();
        // bind WeChat: its auth answer comes back as a broadcast
        withdrawal.findViewById(R.id.view_bind).performClick();
        weChatCode("wx" + System.nanoTime());
        await(() -> "已绑定".equals(text(withdrawal, R.id.tv_bind)));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // phone and real name in place, so the server pays out at once
        boolean[] ok = new boolean[1];
        uploaded(2, ok, "sendTo", "+86-13800138000", "codeType", "Bind");
        uploaded(1, ok, "phoneNumber", "13800138000", "phoneCode", "86", "verifyCode", server.lastCode("+86-13800138000"));
        uploaded(0, ok, "fullname", "张三", "idCard", "110101199001011234");
        withdrawal.findViewById(R.id.btn_withdraw).performClick();
        // Item 0 is the c1 option, so the finished script carries cashId c1.
        awaitScript("'SDK_TAKE_MONEY_FINISHED', '{\"cashId\":\"c1\"}'");
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertTrue(withdrawal.isFinishing());
    }

    @Test
    public void settingScreen() throws Exception {
        UserInfoActivity center = userCenter();
        center.findViewById(R.id.iv_setting).performClick();
        // Kept so the setting screen can be built a second time after the back button finishes the
        // first one.
        Intent settingIntent = next();
        assertEquals(SettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        SettingActivity setting = build(SettingActivity.class, settingIntent);
        setting.findViewById(R.id.view_feedback).performClick();
        assertEquals(CustomerFeedbackActivity.class.getName(), next().getComponent().getClassName());
        // The Agreement and Privacy URLs end with the app id path.
        String app = "/" + MLADSDK.getInstance().getAppId();
        setting.findViewById(R.id.view_text1).performClick();
        Intent page = next();
        assertEquals(TextActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(server.pageUrl()) && page.getStringExtra("url").endsWith("/Agreement" + app));
        setting.findViewById(R.id.view_text2).performClick();
        assertTrue(next().getStringExtra("url").endsWith("/Privacy" + app));
        setting.findViewById(R.id.iv_back).performClick();
        assertTrue(setting.isFinishing());
        // Rebuilt from the kept intent because the first instance has finished.
        setting = build(SettingActivity.class, settingIntent);
        assertTrue(MLAdCenterSDK.isLogin());
        // Exit logs out, closes settings, sends SDK_LOGOUT to the game and finishes the user
        // center too.
        setting.findViewById(R.id.btn_exit).performClick();
        assertFalse(MLAdCenterSDK.isLogin());
        assertTrue(setting.isFinishing());
        awaitScript("'SDK_LOGOUT'");
        assertTrue(center.isFinishing());
    }

    @Test
    public void textPageClosesOnlyWhenAllowed() throws Exception {
        // Copied for each build so the canClose extra of one page does not carry over to the next.
        Intent intent = new Intent(app, TextActivity.class).putExtra("url", server.pageUrl() + "notice");
        TextActivity page = build(TextActivity.class, new Intent(intent).putExtra("canClose", false));
        assertEquals(View.GONE, page.findViewById(R.id.iv_back).getVisibility());
        // With canClose false, both back key events are consumed and the page stays open; only the
        // Close call from the page's JS finishes it.
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());
        page.handleJsCall(null, "{\"method\":\"Close\"}");
        assertTrue(page.isFinishing());
        page = build(TextActivity.class, new Intent(intent).putExtra("canClose", true));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_back).getVisibility());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void feedbackIsSentAndClosesScreen() throws Exception {
        signIn();
        CustomerFeedbackActivity feedback = build(CustomerFeedbackActivity.class, new Intent(app, CustomerFeedbackActivity.class));
        EditText contentInput = feedback.findViewById(R.id.et_content);
        // Content made only of spaces counts as empty. idle() then shows that the screen is still
        // open.
        contentInput.setText("  ");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        idle();
        assertFalse(feedback.isFinishing());
        // nanoTime makes the text unique, so the contains check finds this run's feedback rather
        // than an earlier one.
        final String text = "卡顿 " + System.nanoTime();
        contentInput.setText(text);
        feedback.findViewById(R.id.btn_submit).performClick();
        await(() -> server.feedbacks().toString().contains(text));
        await(feedback::isFinishing);
        Map<String, String> expected = new HashMap<>();
        expected.put("content", text);
        expected.put("userId", user.getString("userId"));
        assertTrue(server.feedbacks().contains(expected));
    }
}
