package org.cocos2dx.javascript;

import android.support.v4.content.LocalBroadcastManager;

import com.ml.backend.BackendServer;
import com.ml.mladsdk.MLADSDK;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
        clearStatic(MLADSDK.class, "instance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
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
                if (frame.getClassName().startsWith("com.ml.mladsdk.")) {
                    thread.getKey().join(10000);
                    break;
                }
            }
        }
    }

    protected boolean allowPermissions() {
        return true;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the app until the condition holds; fails after ten seconds. */
    protected void await(Callable<Boolean> until) throws Exception {
        assertTrue("timed out", Start.settle(until, 10000));
    }

    /** Runs the app for a while, for checks that something does not happen. */
    protected void idle() throws Exception {
        Start.settle(() -> false, 600);
    }

    /** Waits for a script containing the text and returns it. */
    protected String awaitScript(final String text) throws Exception {
        final String[] found = new String[1];
        boolean seen = Start.settle(() -> {
            scripts.addAll(Cocos2dxJavascriptJavaBridge.takeScripts());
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

    /** Guest login through the bridge, as the game does first. */
    protected void login() throws Exception {
        AppActivity.adSdkLogin(0);
        awaitScript("'SDK_LOGIN'");
    }
}
