/*
 * Base class for Robolectric tests of the app. Before each test it resets the SDK and broadcast
 * singletons, starts the backend, launches the app and waits for 'SDK_INIT'; after each test it
 * waits for the SDK's request threads. The helpers run the app until a condition holds, collect
 * the scripts sent to the script engine, log in, decode the signed login user and send the WeChat
 * code broadcast.
 */
package org.cocos2dx.javascript;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.ml.backend.BackendServer;
import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.R;
import com.ml.mladsdk.config.Constant;
import com.ml.mladsdk.dialog.TipDialog;
import com.ml.utils.PrefsUtils;
import com.ml.utils.RequestCodec;
import com.ml.utils.SignUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each test starts the app as a fresh process would: the SDK and broadcast singletons are dropped, the backend
 * stand-in runs in this JVM, and AppActivity is launched as the launcher with its permission request allowed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected AppActivity app;
    /** Every script that reached the script engine in this test, in order. */
    protected final List<String> scripts = new ArrayList<>();

    @Before
    public void launchApp() throws Exception {
        // The field names must match the library's; a rename makes getDeclaredField throw
        // NoSuchFieldException, and every test fails here.
        clearStatic(MLADSDK.class, "instance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        // Taken scripts are dropped, so scripts held before this launch never enter this test's
        // list; JUnit gives each test a new instance, so scripts starts empty.
        Cocos2dxJavascriptJavaBridge.takeScripts();
        server = Start.backend();
        server.setFlag(0);
        server.requireOnLogin(0, 1);
        app = Start.launch(allowPermissions());
        awaitScript("'SDK_INIT'");
    }

    /** Lets the app's request threads end, so that no answer reaches the next test's fresh SDK. */
    @After
    public void awaitRequestThreads() throws Exception {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // A thread counts once any of its frames belongs to the SDK; break makes sure it
                // is joined only once, and join gives up after ten seconds without failing.
                if (frame.getClassName().startsWith("com.ml.mladsdk.")) {
                    thread.getKey().join(10000);
                    break;
                }
            }
        }
    }

    protected boolean allowPermissions() {
        // Subclasses return false to launch with the permission request refused.
        return true;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows the write whatever the field's access; the target is null because
        // the fields are static.
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the app until the condition holds; fails after ten seconds. */
    protected void await(Callable<Boolean> until) throws Exception {
        assertTrue("timed out", Start.settle(until, 10000));
    }

    /** Runs the app for a while, for checks that something does not happen. */
    protected void idle() throws Exception {
        // The condition is never true, so this always runs the full 600 ms.
        Start.settle(() -> false, 600);
    }

    /** Waits for a script containing the text and returns it. */
    protected String awaitScript(final String text) throws Exception {
        final String[] found = new String[1];
        boolean seen = Start.settle(() -> {
            scripts.addAll(Cocos2dxJavascriptJavaBridge.takeScripts());
            // Scans every script kept in this test, so one that arrived before the call still
            // matches; the earliest match is returned.
            for (String script : scripts) {
                if (script.contains(text)) {
                    found[0] = script;
                    return true;
                }
            }
            return false;
        }, 10000);
        if (!seen) {
            fail("no script with " + text + " in " + scripts);
        }
        return found[0];
    }

    /** The scripts so far, after letting the app run for a while. */
    protected List<String> scriptsAfterIdle() throws Exception {
        idle();
        scripts.addAll(Cocos2dxJavascriptJavaBridge.takeScripts());
        return scripts;
    }

    /** Guest login through the bridge, as the game does first; returns the user the game got. */
    protected JSONObject login() throws Exception {
        AppActivity.adSdkLogin(0);
        // Matches the first SDK_LOGIN in the list, so a second login in the same test would get
        // the first script back.
        return user(awaitScript("'SDK_LOGIN'"));
    }

    /** The SDK_LOGIN script's user JSON, after checking its sign with the server's key. */
    protected static JSONObject user(String script) throws Exception {
        // E.g. f('SDK_LOGIN', 'S', 'J') splits at quotes into f(, SDK_LOGIN, a comma, S, a comma
        // and J: the sign is parts[3] and the Base64 JSON is parts[5], and neither may contain a
        // quote.
        String[] parts = script.split("'");
        String json = new String(Base64.getDecoder().decode(parts[5]), "UTF-8");
        assertTrue(SignUtils.verify(json, parts[3], PrefsUtils.get("ad_publicKey", ""), "utf-8"));
        return new JSONObject(json);
    }

    /** WeChat's auth code, as WXEntryActivity broadcasts it. */
    protected void weChatCode(String code) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(Constant.WECHAT_AUTH_ACTION).putExtra("WeChatCode", code));
    }

    protected static Map<String, String> map(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Pairs by position; a duplicate key keeps the last value, and an odd count throws
            // ArrayIndexOutOfBoundsException.
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** Signs up a second user, as another device would, and returns its invitation code. */
    protected String otherUsersCode() throws Exception {
        Map<String, String> params = map("channel", "Local",
                "ch_password", SignUtils.encrypt("other@" + System.nanoTime(), PrefsUtils.get("ad_publicKey", ""), "utf-8"));
        // Posted straight to the backend rather than through the app, though buildParams still
        // adds this app's ids and token.
        String enc = new JSONObject(RequestCodec.post(server.baseUrl(), RequestCodec.buildParams(params, "user/login"))).getString("enc");
        return new JSONObject(RequestCodec.decode(enc)).getJSONObject("data").getString("userCode");
    }

    /** The text of the TipDialog on screen, or null. */
    protected static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so a newer dialog of another kind hides an earlier
        // tip.
        return dialog instanceof TipDialog && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString() : null;
    }

    /** A server address on this machine that refuses connections. */
    protected static String unreachableUrl() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        // The port was free a moment ago and nothing listens on it now, so connections to it are
        // refused.
        return "http://127.0.0.1:" + closed.getLocalPort() + "/g1";
    }
}
