/*
 * Tests the native bridge that the game script calls: WeChat sharing and binding, cash-out,
 * invitations, uploads, Kwai events, QR scanning and creation, JPush and SDK broadcasts. Each test
 * makes a call through AppActivity, MLAdCenterSDK or Start.call. It then waits with awaitScript,
 * await or idle for the JS script, toast, dialog or broadcast that the call produces. WeChat's
 * replies are simulated by launching WXEntryActivity with a signed response intent. The shared
 * `got` list collects upload results and local broadcasts, while the inherited `scripts` is
 * cleared before a call so that only that call's scripts are matched.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galrozo.hlcs.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;
import com.kwai.monitor.log.TurboAgent;
import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.MLAdCenterSDK;
import com.ml.mladsdk.R;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.dialog.BingDialog;
import com.ml.mladsdk.dialog.VerifiedDialog;
import com.ml.mladsdk.listener.UploadListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import cn.jpush.android.service.JPushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTest {
    /**
     * A bridge call string is the method name, a space, then JSON. Here extData is itself a JSON
     * string, {"o":7}, and its Base64 is what the finished script must end with in startCashOut.
     */
    private static final String CASH_OUT = "startCashOut {\"money\":\"0.3\",\"id\":\"c1\",\"extData\":\"{\\\"o\\\":7}\"}";
    /**
     * Holds "ok" for each upload success, the failure message for each upload failure, and
     * "action:WeChatCode" for each broadcast that listen catches. JUnit makes a new instance per
     * test, so every test starts with this list empty.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * Tests wait on got.size() to know that an asynchronous upload has answered, then compare the
     * collected entries.
     */
    private final UploadListener uploads = new UploadListener() {
        @Override
        public void onSuccess(String result) {
            got.add("ok");
        }

        @Override
        public void onFail(String msg) {
            got.add(msg);
        }
    };

    // WeChat's answer as the WeChat app sends it to WXEntryActivity (what the open SDK's handleIntent checks)
    private Activity weChatAnswers(BaseResp resp) throws Exception {
        Bundle bundle = new Bundle();
        // Writes the response's fields, including errCode and any auth code, into the bundle that
        // becomes the intent's extras.
        resp.toBundle(bundle);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int version = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The byte array returned by this reflective call on content, version and package is sent
        // as _mmessage_checksum, next to those same three values. The entry activity's check is
        // therefore made against matching data.
        byte[] sum = (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class).invoke(null, content, version, pkg);
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", sum);
        // setup() runs the activity through create, start and resume, so it handles the intent at
        // once. The activity is returned so that callers can assert it finished itself.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /**
     * Sets errCode on the given object and returns that same object, so a response and its code
     * fit in one argument expression.
     */
    private BaseResp resp(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The receiver goes on the local broadcast bus, the same one that send uses. A broadcast
        // without a WeChatCode extra is recorded as "action:null", because concatenating a null
        // String yields "null".
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction() + ":" + intent.getStringExtra("WeChatCode"));
            }
        }, filter);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    /**
     * Idles first so that queued toasts are shown. The count is the total for the whole test,
     * which is why callers pass a rising number.
     */
    private void assertToast(int count, String text) throws Exception {
        idle();
        assertEquals(count, ShadowToast.shownToastCount());
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clears `scripts` before the call, so awaitScript can match only a script this call produced.
     * The matched script is returned so callers can check its arguments.
     */
    private String bridge(String call, String text) throws Exception {
        scripts.clear();
        Start.call(call);
        return awaitScript(text);
    }

    /**
     * Uses getBytes() with the default charset; the expected payloads here are all ASCII.
     */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test // shares reach the WeChat SDK; WeChat's answers come back through WXEntryActivity
    public void shareToWechat() throws Exception {
        // Left open so each call can append its type and the closing brace, for example json +
        // "1}".
        String json = "{\"title\":\"t\",\"content\":\"c\",\"path\":\"/none.png\",\"type\":";
        // Before login, a share does nothing: no toast at all.
        AppActivity.shareToWechat(json + "1}");
        assertToast(0, null);
        login();
        // After login, each of types 1 to 4 adds exactly one no-WeChat toast, so the toast count
        // equals the loop's type.
        for (int type = 1; type <= 4; type++) {
            AppActivity.shareToWechat(json + type + "}");
            assertToast(type, "请先安装微信");
        }
        // ERR_OK yields SDK_SHARE_FINISHED, and the entry activity finishes itself once it has
        // passed the answer on.
        Activity weChatEntry = weChatAnswers(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
        awaitScript("'SDK_SHARE_FINISHED'");
        assertTrue(weChatEntry.isFinishing());
        // A user cancel yields SDK_SHARE_ERROR instead.
        weChatAnswers(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        awaitScript("'SDK_SHARE_ERROR'");
        scripts.clear();
        // Type 5 lies outside 1 to 4: the toast count stays at 4 and no script is produced.
        AppActivity.shareToWechat(json + "5}");
        assertToast(4, "请先安装微信");
        assertTrue(scriptsAfterIdle().isEmpty());
    }

    @Test // bindWechat -> WeChat auth answer -> user/bind; denial/cancel -> share-fail broadcast
    public void bindWechat() throws Exception {
        // Catches the auth code broadcast, the failure broadcast and the bind-success broadcast,
        // in the order they arrive.
        listen(Constant.WECHAT_AUTH_ACTION, Constant.WECHAT_SHARE_FAIL_ACTION, Constant.BING_OTHER_SUCCESS);
        login();
        assertNull(MLADSDK.getInstance().getUserParams().getData().getBindInfo().getWeChat());
        AppActivity.bindWechat();
        // No WeChat app exists in the test, so the toast shows, but the bind still goes on when
        // WeChat's answer arrives.
        assertToast(1, "请先安装微信");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "wx-code-1";
        Activity weChatEntry = weChatAnswers(auth);
        assertTrue(weChatEntry.isFinishing());
        // The bind-success broadcast carries no WeChatCode, hence ":null". The first entry must be
        // the auth broadcast with the code, so auth comes before bind.
        await(() -> got.contains(Constant.BING_OTHER_SUCCESS + ":null"));
        assertEquals(Constant.WECHAT_AUTH_ACTION + ":wx-code-1", got.get(0));
        assertTrue(MLADSDK.getInstance().getUserParams().getData().getBindInfo().getWeChat().startsWith("wx_"));
        got.clear();
        // Cancel and denial each finish the entry activity and each send one failure broadcast,
        // and no auth broadcast. The list after idle is therefore exactly two failure entries.
        assertTrue(weChatAnswers(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL)).isFinishing());
        assertTrue(weChatAnswers(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED)).isFinishing());
        idle();
        assertEquals(Collections.nCopies(2, Constant.WECHAT_SHARE_FAIL_ACTION + ":null"), got);
    }

    @Test // withdrawal through each of the server's demands, the phone bound in BingDialog
    public void startCashOut() throws Exception {
        // Before login the cash-out fails at once with SDK_TAKE_MONEY_FAILED.
        bridge(CASH_OUT, "'SDK_TAKE_MONEY_FAILED'");
        login();
        final String user = MLADSDK.getInstance().getUserParams().getData().getUserCode();
        Start.call(CASH_OUT);
        idle();
        // With no account bound, a tip dialog asks for a bind first; its submit button starts the
        // WeChat bind.
        assertEquals("请先绑定账号后再尝试提现", tip());
        TextView goButton = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit);
        assertEquals("前往", goButton.getText().toString());
        goButton.performClick();
        assertToast(1, "请先安装微信");
        weChatCode("wx-code-2");
        await(() -> MLADSDK.getInstance().getUserParams().getData().getBindInfo().getWeChat() != null);
        // The user code is unchanged, so the WeChat code was bound to the current user rather than
        // used to log in again.
        assertEquals(user, MLADSDK.getInstance().getUserParams().getData().getUserCode()); // bound, not a WeChat login

        // The second attempt reaches the server's phone demand, which opens BingDialog.
        Start.call(CASH_OUT);
        await(() -> ShadowDialog.getLatestDialog() instanceof BingDialog);
        final Dialog bing = ShadowDialog.getLatestDialog();
        final TextView getCode = (TextView) bing.findViewById(R.id.btn_get_code);
        EditText phone = (EditText) bing.findViewById(R.id.et_phone);
        // A number with a dash is refused locally with a toast, before any request is sent.
        phone.setText("138-0000");
        getCode.performClick();
        assertToast(2, "请输入正确的手机号码");
        phone.setText("13800000001");
        // The base URL is pointed at a path that answers without "enc", so the code request fails
        // with a toast. The next line restores the URL before the real request.
        Constant.BASE_SERVER_URL = server.root() + "/third/"; // an answer without "enc"
        getCode.performClick();
        await(() -> "获取验证码失败".equals(ShadowToast.getTextOfLatestToast()));
        Constant.BASE_SERVER_URL = server.baseUrl();
        getCode.performClick();
        // A successful request starts a countdown that begins at "60S" and disables the button
        // until it ends.
        await(() -> "60S".contentEquals(getCode.getText()));
        assertFalse(getCode.isEnabled());
        ((EditText) bing.findViewById(R.id.et_code)).setText(server.lastCode("+86-13800000001"));
        // The code was read from the server under "+86-13800000001", which is the phone code and
        // the number joined as the SDK sends them.
        click(bing, R.id.btn_submit);
        await(() -> !bing.isShowing());
        assertEquals("13800000001", MLAdCenterSDK.getPhoneNumber());

        // The third attempt reaches the real-name demand, which opens VerifiedDialog.
        Start.call(CASH_OUT);
        await(() -> ShadowDialog.getLatestDialog() instanceof VerifiedDialog);
        final Dialog verified = ShadowDialog.getLatestDialog();
        ((EditText) verified.findViewById(R.id.et_name)).setText("李四");
        ((EditText) verified.findViewById(R.id.et_id_card)).setText("110101199001011234");
        click(verified, R.id.btn_submit);
        await(() -> !verified.isShowing());
        // With every demand met, the fourth attempt finishes, and its script ends with the Base64
        // of extData.
        assertTrue(bridge(CASH_OUT, "'SDK_TAKE_MONEY_FINISHED'").endsWith("'" + b64("{\"o\":7}") + "');"));
    }

    @Test // own/unknown code -> error, a missing key -> nothing, another user's code via the 3001 loop -> finished
    public void sendInvitation() throws Exception {
        // Fetched before this test logs in, so that it is a different user's code.
        String other = otherUsersCode();
        login();
        String own = MLADSDK.getInstance().getUserParams().getData().getUserCode();
        // Both the user's own code and an unknown code end in SDK_INVITATION_ERROR.
        bridge("sendInvitation {\"code\":\"" + own + "\",\"source\":\"\"}", "'SDK_INVITATION_ERROR'");
        bridge("sendInvitation {\"code\":\"NOSUCH\",\"source\":\"\"}", "'SDK_INVITATION_ERROR'");
        scripts.clear();
        // JSON without a "source" key produces no script at all, not even an error.
        AppActivity.sendInvitation("{\"code\":\"" + other + "\"}");
        assertTrue(scriptsAfterIdle().isEmpty());
        // Another user's code with a source present ends in SDK_INVITATION_FINISHED.
        bridge("sendInvitation {\"code\":\"" + other + "\",\"source\":\"poster\"}", "'SDK_INVITATION_FINISHED'");
    }

    @Test // with the server out of reach, the bind that the cash-out prompt starts, the cash-out and each upload fail
    public void unreachableServer() throws Exception {
        login();
        Start.call(CASH_OUT);
        idle();
        // Starts the WeChat bind from the cash-out tip, as in startCashOut.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        Constant.BASE_SERVER_URL = unreachableUrl();
        // With the server out of reach, the bind fails and nothing is bound. The same code is then
        // sent again once the URL is restored, and that bind goes through.
        weChatCode("wx-code-4");
        idle();
        Constant.BASE_SERVER_URL = server.baseUrl();
        weChatCode("wx-code-4");
        await(() -> MLADSDK.getInstance().getUserParams().getData().getBindInfo().getWeChat() != null);
        // The cash-out itself now fails with the network-error tip.
        Constant.BASE_SERVER_URL = unreachableUrl();
        Start.call(CASH_OUT);
        await(() -> "网络异常,请重试".equals(tip()));
        // Types 0, 1 and 2 are the real-name, phone-bind and send-code uploads. Each one fails
        // with the same message and leaves the stored name and phone empty.
        MLAdCenterSDK.upload(0, map("fullname", "王五", "idCard", "110101199001011234"), uploads);
        MLAdCenterSDK.upload(1, map("phoneNumber", "13800000001", "phoneCode", "86", "verifyCode", "1"), uploads);
        MLAdCenterSDK.upload(2, map("sendTo", "+86-13800000001", "codeType", "Bind"), uploads);
        await(() -> got.size() == 3);
        assertEquals(Collections.nCopies(3, "提交失败"), got);
        assertEquals("", MLAdCenterSDK.getFullname());
        assertEquals("", MLAdCenterSDK.getPhoneNumber());
    }

    @Test // upload's checks and bindings, the getters, getOaId
    public void upload() throws Exception {
        login();
        // Type 2 sends a code to "+1-5551234". The test waits for "ok" before validation is
        // checked, so that one entry is already in `got`.
        MLAdCenterSDK.upload(2, map("sendTo", "+1-5551234", "codeType", "Bind"), uploads);
        await(() -> got.size() == 1);
        // Under phone code 86 the seven-digit number is refused, and under phone code 1 the dashed
        // form is refused. Both only show a toast, add nothing to `got` and bind nothing.
        MLAdCenterSDK.upload(1, map("phoneNumber", "5551234", "phoneCode", "86", "verifyCode", "1"), uploads);
        assertToast(1, "请输入正确的手机号码");
        MLAdCenterSDK.upload(1, map("phoneNumber", "555-1234", "phoneCode", "1", "verifyCode", "1"), uploads);
        assertToast(2, "请输入正确的手机号码");
        assertEquals("", MLAdCenterSDK.getPhoneNumber());
        String code = server.lastCode("+1-5551234");
        // The same number under phone code 1, with the code the server sent, passes and binds.
        MLAdCenterSDK.upload(1, map("phoneNumber", "5551234", "phoneCode", "1", "verifyCode", code), uploads);
        await(() -> got.size() == 2);
        // An empty name is refused locally with a toast.
        MLAdCenterSDK.upload(0, map("fullname", "", "idCard", "110101199001011234"), uploads);
        assertToast(3, "请输入真实姓名");
        MLAdCenterSDK.upload(0, map("fullname", "王五", "idCard", "110101199001011234"), uploads);
        await(() -> got.size() == 3);
        // Only the three accepted uploads answered, and all three succeeded.
        assertEquals(Collections.nCopies(3, "ok"), got);
        assertEquals("王五", MLAdCenterSDK.getFullname());
        assertEquals("110101199001011234", MLAdCenterSDK.getIdCard());
        assertEquals("1", MLAdCenterSDK.getPhoneCode());
        assertEquals("5551234", MLAdCenterSDK.getPhoneNumber());
        // getOaId returns this value set as ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", MLAdCenterSDK.getOaId());
    }

    @Test
    public void kuaishouEventAndVersion() throws Exception {
        // The event list is shared across tests, so only the change from this count is checked.
        int before = Collections.frequency(TurboAgent.events(), "onRegister");
        AppActivity.kuaishouSummitEvent("{\"eventName\":\"EVENT_PAY\"}");
        // EVENT_PAY adds no onRegister, while EVENT_REGISTER adds exactly one, hence before + 1.
        AppActivity.kuaishouSummitEvent("{\"eventName\":\"EVENT_REGISTER\"}");
        idle();
        assertEquals(before + 1, Collections.frequency(TurboAgent.events(), "onRegister"));
        assertEquals(1, AppActivity.getVersionCode());
    }

    @Test
    public void scanQRCode() throws Exception {
        // Starts ScanActivity with the ZXing SCAN action, which the test reads back from the
        // started intents.
        AppActivity.scanQRCode();
        idle();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        scripts.clear();
        // The scan result is fed straight to onActivityResult with IntentIntegrator's request
        // code. The success script carries the Base64 of the scanned text.
        app.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://e.x/?a=1"));
        assertTrue(awaitScript("'SCAN_SUCCESS'").endsWith("'" + b64("https://e.x/?a=1") + "');"));
        // A cancelled scan with no data yields SCAN_FAIL.
        app.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        awaitScript("'SCAN_FAIL'");
    }

    @Test
    public void createQRCode() throws Exception {
        String path = new File(app.getCacheDir(), "qr.png").getPath();
        String json = "{\"content\":\"https://e.x/i/ABC\",\"widthPix\":240,\"heightPix\":240";
        // Without filePath the call returns 0; with one it returns 1 and writes the PNG there.
        assertEquals(0, AppActivity.createQRCode(json + "}"));
        assertEquals(1, AppActivity.createQRCode(json + ",\"filePath\":\"" + path + "\"}"));
        // The written 240×240 image is decoded back with ZXing, so the text must round-trip
        // unchanged.
        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
        int[] pixels = new int[240 * 240];
        bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
        assertEquals("https://e.x/i/ABC", new QRCodeReader().decode(image).getText());
    }

    @Test // JPush answers and the SDK's SEND_ACTION broadcasts reach the game
    public void pushAndBroadcasts() throws Exception {
        // The alias call's result is the last argument of the JPush event script: true for
        // "user_1", false for "bad alias!".
        assertTrue(bridge("setJPushAlias 1 user_1", "GLOBAL_NATIVE_EVENT_JPUSH_EVENT").endsWith(", true);"));
        assertTrue(bridge("setJPushAlias 2 bad alias!", "GLOBAL_NATIVE_EVENT_JPUSH_EVENT").endsWith(", false);"));
        String pkg = app.getPackageName();
        scripts.clear();
        // Mimics the broadcast that JPush delivers to the app's receiver when a notification is
        // opened, with an extras JSON that contains an apostrophe.
        app.sendBroadcast(new Intent(JPushMessageReceiver.ACTION).setPackage(pkg).addCategory(pkg)
                .putExtra(JPushMessageReceiver.EXTRA_KIND, JPushMessageReceiver.KIND_NOTIFICATION_OPENED)
                .putExtra(JPushMessageReceiver.EXTRA_EXTRAS, "{\"msg\":\"it's\"}"));
        // The apostrophe arrives escaped as \' inside the single-quoted JS string, so the script
        // stays well-formed.
        assertTrue(awaitScript("GLOBAL_NATIVE_EVENT_PUSH_MSG_OPEN").endsWith("'{\"msg\":\"it\\'s\"}');"));
        // Opening the notification also brings up AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Each SEND_ACTION type with the script it must produce. Only withdrawal_success passes
        // the "e1" extra on to the game.
        String[][] sends = {{"exit", "'SDK_LOGOUT'"}, {"withdrawal_success", "'SDK_TAKE_MONEY_FINISHED', 'e1'"},
                {"bind_success", "'SDK_BIND_SUCCESS'"}};
        for (String[] typeAndScript : sends) {
            scripts.clear();
            send(new Intent(Constant.SEND_ACTION).putExtra("type", typeAndScript[0]).putExtra("extra", "e1"));
            awaitScript(typeAndScript[1]);
        }
    }
}
