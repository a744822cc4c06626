/*
 * Tests the app's launch and each login path against the test BackendServer. Tests relaunch with
 * Start.launch, log in with AppActivity.adSdkLogin types 0, -1 and 1, and steer the server's
 * answers with setFlag and requireOnLogin. They then wait for the SDK_INIT, SDK_LOGIN or
 * SDK_FAILED script, a tip dialog, a gate dialog or a started page. fresh() must run before a
 * relaunch or re-login so that awaitScript sees only the new scripts.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kwai.monitor.log.TurboAgent;
import com.ml.backend.BackendServer;
import com.ml.mladsdk.LoginView;
import com.ml.mladsdk.MLAdCenterSDK;
import com.ml.mladsdk.R;
import com.ml.mladsdk.TextActivity;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.dialog.BingDialog;
import com.ml.mladsdk.dialog.VerifiedDialog;
import com.ml.utils.PrefsUtils;
import com.report.mladsdk.MLAdReportSDK;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchLoginTest extends AppTest {

    // a launch inits Kwai Turbo, the report SDK and app/init; JS gets SDK_INIT
    @Test
    public void launchInitsTheSdksAndTellsTheGame() throws Exception {
        // Both event lists keep growing across tests, so only the entries added after these sizes
        // are examined.
        int turboBefore = TurboAgent.events().size(), reportBefore = MLAdReportSDK.getInstance().getEvents().size();
        fresh();
        app = Start.launch(true);
        assertEquals("sdk.onNativeEventCallback(mgl.GLOBAL_NATIVE_EVENT_SDK_AD_EVENT, 'SDK_INIT');",
                awaitScript("SDK_INIT"));
        List<String> turbo = TurboAgent.events(), report = MLAdReportSDK.getInstance().getEvents();
        // Turbo must have both init and onAppActive among the new events, and the report SDK must
        // have init.
        assertTrue(turbo.subList(turboBefore, turbo.size()).containsAll(Arrays.asList("init", "onAppActive")));
        assertTrue(report.subList(reportBefore, report.size()).contains("init"));
    }

    // an instance that is not the task root leaves the root's receivers; a relaunched root replaces the old one's
    @Test
    public void onlyTheRootInstanceRegistersAndReleases() throws Exception {
        // A second AppActivity, marked as not the task root, is set up and destroyed.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup().destroy();
        // Login still works afterwards, so the root's receivers survived the second instance being
        // destroyed.
        AppActivity.adSdkLogin(1);
        weChatCode("code-3");
        user(awaitScript("'SDK_LOGIN'"));
        // After the root is destroyed and relaunched, one exit broadcast must yield exactly one
        // SDK_LOGOUT. The old root's receiver must therefore be gone.
        Start.launched.destroy();
        fresh();
        app = Start.launch(true);
        awaitScript("'SDK_INIT'");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constant.SEND_ACTION).putExtra("type", "exit"));
        String logout = awaitScript("'SDK_LOGOUT'");
        assertEquals(1, Collections.frequency(scriptsAfterIdle(), logout));
    }

    // login type 0: guest login; JS gets the sign and base64 of the server's userResult for that user
    @Test
    public void guestLogin() throws Exception {
        AppActivity.adSdkLogin(0);
        JSONObject guest = user(awaitScript("'SDK_LOGIN'"));
        // A guest's nickname is the guest prefix followed by its userId.
        assertEquals("游客" + guest.getString("userId"), guest.getString("nickName"));
        // The login leaves a user token in prefs, which later type -1 logins rely on.
        assertFalse(PrefsUtils.get("userToken", "").isEmpty());
    }

    // login type -1: no token -> LoginView, its guest button logs in and removes it; with the token -> user/refresh
    @Test
    public void loginViewThenRefresh() throws Exception {
        AppActivity.adSdkLogin(-1);
        ViewGroup decor = (ViewGroup) app.getWindow().getDecorView();
        // With no token, type -1 adds a LoginView directly to the window's decor view.
        assertNotNull(loginView(decor));
        loginView(decor).findViewById(R.id.btn_guest).performClick();
        String id = user(awaitScript("'SDK_LOGIN'")).getString("userId");
        assertNull(loginView(decor));
        String token = PrefsUtils.get("userToken", "");
        // The token is now stored, so the next type -1 refreshes the session rather than showing
        // the view. Both the userId and the token stay the same.
        fresh();
        AppActivity.adSdkLogin(-1);
        assertEquals(id, user(awaitScript("'SDK_LOGIN'")).getString("userId"));
        assertEquals(token, PrefsUtils.get("userToken", "")); // refreshed, not logged in anew
        assertNull(loginView(decor));
    }

    // login type -1: init flag bit 8 -> guest login without the overlay
    @Test
    public void flagBit8LogsInAsGuest() throws Exception {
        // 12 is 8 + 4, so bit 8 of the init flag is set. The flag only takes effect after this
        // relaunch's app/init.
        server.setFlag(12);
        fresh();
        app = Start.launch(true);
        awaitScript("'SDK_INIT'");
        AppActivity.adSdkLogin(-1);
        user(awaitScript("'SDK_LOGIN'"));
        assertNull(loginView((ViewGroup) app.getWindow().getDecorView()));
    }

    // login type 1: no WeChat app -> toast; WeChat's code as WXEntryActivity broadcasts it logs in by channel
    @Test
    public void weChatLogin() throws Exception {
        AppActivity.adSdkLogin(1);
        // No WeChat app exists in the test, so the toast shows, and the code is then supplied as
        // WXEntryActivity would broadcast it.
        await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        weChatCode("code-1");
        JSONObject weChatUser = user(awaitScript("'SDK_LOGIN'"));
        assertEquals("微信用户" + weChatUser.getString("userId"), weChatUser.getString("nickName"));
        await(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // login answers 3003 / 3004 / 3002 open VerifiedDialog / BingDialog / TextActivity; canClose = closeFlag & 1
    @Test
    public void loginGatesOpenTheirScreens() throws Exception {
        // The second argument is closeFlag. 3 & 1 = 1, so the back button shows, and closing the
        // dialog triggers another login.
        server.requireOnLogin(3003, 3);
        AppActivity.adSdkLogin(0);
        await(() -> ShadowDialog.getLatestDialog() instanceof VerifiedDialog);
        View back = ShadowDialog.getLatestDialog().findViewById(R.id.iv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick(); // closing logs in again
        awaitScript("'SDK_LOGIN'");

        server.requireOnLogin(3002, 1);
        AppActivity.adSdkLogin(-1); // user/refresh answers 3002 too: the page opens, and no login failure
        // closeFlag 1: 1 & 1 = 1, so the page may be closed.
        assertTrue(page().getBooleanExtra("canClose", false));
        idle();
        assertNull(tip());

        // closeFlag 0: 0 & 1 = 0, so BingDialog hides its back button.
        server.requireOnLogin(3004, 0);
        AppActivity.adSdkLogin(0);
        await(() -> ShadowDialog.getLatestDialog() instanceof BingDialog);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_back).getVisibility());

        // closeFlag 2: 2 & 1 = 0, so canClose is false even though the flag is nonzero.
        server.requireOnLogin(3002, 2);
        AppActivity.adSdkLogin(0);
        Intent started = page();
        // The page URL is the server's page root plus "notice".
        assertEquals(server.pageUrl() + "notice", started.getStringExtra("url"));
        assertFalse(started.getBooleanExtra("canClose", true));
        TextActivity page = Robolectric.buildActivity(TextActivity.class, started).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.iv_back).getVisibility());
        // The WebView does not allow universal access from file URLs.
        assertFalse(((WebView) page.findViewById(R.id.web)).getSettings().getAllowUniversalAccessFromFileURLs());
    }

    // the TextActivity that the app starts next
    private Intent page() throws Exception {
        // A one-element array lets the lambda store its result. Each poll takes the next started
        // activity, so non-TextActivity entries are consumed and skipped until a TextActivity
        // appears.
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && TextActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    // no token -> no callback; token -> SDK_LOGIN; a token the server doesn't know -> SDK_FAILED
    @Test
    public void autoLogin() throws Exception {
        fresh();
        AppActivity.autoLogin();
        // The message lists whatever scripts did arrive if the assertion fails.
        assertTrue(scriptsAfterIdle().toString(), scripts.isEmpty());
        login();
        fresh();
        AppActivity.autoLogin();
        user(awaitScript("'SDK_LOGIN'"));
        final List<String> later = new ArrayList<>(); // a later login's own listener gets its answer
        MLAdCenterSDK.login(params -> later.add(params.getUserResult()));
        await(() -> !later.isEmpty());
        // A token that the server never issued makes auto-login end in SDK_FAILED, with no
        // SDK_LOGIN.
        PrefsUtils.put("userToken", "bogus");
        fresh();
        AppActivity.autoLogin();
        awaitScript("'SDK_FAILED'");
        assertFalse(scripts.toString().contains("SDK_LOGIN"));
    }

    // a login answer signed by another key is refused -> retry dialog, no SDK_LOGIN
    @Test
    public void badSignatureRefused() throws Exception {
        // A separate server instance, whose answers the test comment says are signed by another
        // key. It is stopped in finally even if an assertion fails.
        BackendServer other = BackendServer.start();
        try {
            Constant.BASE_SERVER_URL = other.baseUrl();
            AppActivity.adSdkLogin(1);
            weChatCode("code-2");
            await(() -> "登录失败,请重试".equals(tip()));
            assertFalse(scriptsAfterIdle().toString().contains("SDK_LOGIN"));
            // The success toast must not be the latest one shown.
            assertNotEquals("登录成功", ShadowToast.getTextOfLatestToast());
        } finally {
            other.stop();
        }
    }

    // server unreachable at launch -> retry TipDialog; its submit retries -> SDK_INIT
    @Test
    public void initFailureRetries() throws Exception {
        // The base URL is set before the launch, so app/init itself fails and the retry tip
        // appears instead of SDK_INIT.
        Constant.BASE_SERVER_URL = unreachableUrl();
        fresh();
        Start.launch(true);
        await(() -> "初始化失败,请重试".equals(tip()));
        assertFalse(scriptsAfterIdle().toString().contains("SDK_INIT"));
        Constant.BASE_SERVER_URL = server.baseUrl();
        // The base URL is restored first, so the retry through the tip's submit button reaches the
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        awaitScript("'SDK_INIT'");
    }

    /**
     * Clears both the test's collected scripts and the bridge's pending scripts. Without the
     * second step, a script left over from before could be taken as a new one.
     */
    private void fresh() {
        scripts.clear();
        Cocos2dxJavascriptJavaBridge.takeScripts();
    }

    /**
     * Looks only at the decor view's direct children and returns null when none is a LoginView.
     */
    private static LoginView loginView(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof LoginView) {
                return (LoginView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
