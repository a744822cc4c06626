package org.cocos2dx.javascript;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ml.backend.BackendServer;
import com.ml.mladsdk.config.Constant;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android's part, played under Robolectric. It starts the backend stand-in on a free loopback port and
 * points the Constant URLs at it, launches AppActivity as Android launches the launcher, allows its permission
 * request, then plays the game's bridge calls from the file named by -Dcalls, one a line: a public static method of
 * AppActivity and its arguments separated by spaces, the last argument taking the rest of the line. After each call
 * it waits for the app's background work and prints the scripts that reached the script engine, the activities
 * started and the toasts and dialogs shown.
 * <pre>mvn -q test -Dtest=Start -Dcalls=start-calls.txt</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Static and created at most once, so calling backend() again reuses the same server and port
     * instead of starting another.
     */
    static BackendServer server;
    /** The last launch, for a test that destroys it. */
    static ActivityController<AppActivity> launched;
    /**
     * The shown-toast and shown-dialog counts already printed; report compares against these to
     * print only new ones.
     */
    private int toasts;
    private int dialogs;

    /** Starts the backend stand-in once and points the app at it. */
    static BackendServer backend() throws Exception {
        if (server == null) {
            server = BackendServer.start();
        }
        Constant.BASE_SERVER_URL = server.baseUrl();
        Constant.BASE_AD_UPLOAD_SERVER_URL = server.baseUrl();
        Constant.BASE_PIC_SERVER_URL = server.pageUrl();
        return server;
    }

    /** Launches AppActivity as the launcher and answers its permission request, allowing or refusing it. */
    static AppActivity launch(boolean allow) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the activity through create, start and resume. The launcher intent makes
        // AppActivity see the same start as a tap on its icon.
        launched = Robolectric.buildActivity(AppActivity.class, intent).setup();
        AppActivity activity = launched.get();
        // Null when the activity asked for no permission, and then no answer is given.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            // One result per requested permission, all of them the same. For example, two
            // permissions allowed give {PERMISSION_GRANTED, PERMISSION_GRANTED}.
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                // Granting on the shadow application as well keeps later permission checks in line
                // with the callback; on refusal nothing is granted.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return activity;
    }

    /** Runs the main looper while the app's background work goes on, until the condition holds or the time is up. */
    static boolean settle(Callable<Boolean> until, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            // idle() runs only the tasks queued on the main looper. Background threads keep
            // running in real time, which is why the loop polls instead of idling once.
            shadowOf(Looper.getMainLooper()).idle();
            if (until.call()) {
                return true;
            }
            // The 10 ms pause lets background threads post their results back before the next
            // idle.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // Reached only after the deadline passes with the condition still false.
        return false;
    }

    /** Calls the public static method of AppActivity that the line names, with its arguments. */
    static Object call(String line) throws Exception {
        // The limit of 2 splits the line into the method name and everything after it. For
        // example, "showUserCenter {...}" gives {"showUserCenter", "{...}"}. parts[1] is read only
        // when the method takes parameters.
        String[] parts = line.trim().split(" +", 2);
        // getMethods lists public methods, including inherited ones. The first static method with
        // a matching name is used; the parameter count is not compared.
        for (Method method : AppActivity.class.getMethods()) {
            if (method.getName().equals(parts[0]) && Modifier.isStatic(method.getModifiers())) {
                Class<?>[] types = method.getParameterTypes();
                // Limiting the split to the parameter count keeps spaces inside the last argument.
                // For example, with (int, String) and the rest "3 a b c", words is {"3", "a b c"}.
                String[] words = types.length == 0 ? new String[0] : parts[1].split(" +", types.length);
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Only int parameters are parsed, and a non-numeric word throws
                    // NumberFormatException. Every other parameter gets the raw word as a String.
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i]) : words[i];
                }
                // A null receiver works because the method is static. A void method returns null,
                // so play prints nothing for it.
                return method.invoke(null, args);
            }
        }
        throw new IllegalArgumentException("AppActivity has no bridge method " + parts[0]);
    }

    @Test
    public void play() throws Exception {
        // Without -Dcalls, the test only launches the app and reports once.
        String calls = System.getProperty("calls");
        backend();
        launch(true);
        report();
        if (calls == null) {
            return;
        }
        // Lines are read as UTF-8, and blank lines are skipped rather than treated as calls.
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("call> " + line);
            Object result = call(line);
            if (result != null) {
                System.out.println("returned> " + result);
            }
            report();
        }
    }

    private void report() throws Exception {
        // The condition is never true, so every report waits the full 2000 ms for background work.
        settle(() -> false, 2000);
        for (String script : Cocos2dxJavascriptJavaBridge.takeScripts()) {
            System.out.println("js> " + script);
        }
        Intent started;
        // Pops started intents until the queue is empty. Intents without a component, such as the
        // permission request, are dropped without being printed.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null) {
                System.out.println("activity> " + started.getComponent().getClassName() + " " + started.getExtras());
            }
        }
        // If several toasts appeared since the last report, only the latest one's text is printed,
        // though the count covers all of them.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast> " + ShadowToast.getTextOfLatestToast());
        }
        // The sublist starts at the count already printed, so earlier dialogs are not printed
        // twice. The count is updated only after the loop.
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            StringBuilder text = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), text);
            System.out.println("dialog> " + dialog.getClass().getSimpleName() + text);
        }
        dialogs = ShadowDialog.getShownDialogs().size();
    }

    /**
     * Walks the view tree depth-first and appends " [text]" for each shown TextView. A TextView is
     * not descended into, and views that are neither TextView nor ViewGroup are ignored.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
