// Stand-in for the JPush SDK's API: setAlias checks the alias and answers through the app's JPush receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    static final int ERROR_INVALID_ALIAS = 6003;
    private static boolean debugMode;

    /**
     * This stub only logs, and only in debug mode; JPush's init starts its push service and
     * registration.
     */
    public static void init(Context context) {
        if (debugMode) Log.d("JPushInterface", "init " + context.getPackageName());
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    // 别名：1-40个字符，字母、数字及 _ @ # $ -
    public static void setAlias(Context context, int sequence, String alias) {
        boolean usable = alias != null && alias.matches("[\\p{L}\\p{N}_@#$\\-]{1,40}");
        Intent intent = new Intent(JPushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(JPushMessageReceiver.EXTRA_KIND, JPushMessageReceiver.KIND_ALIAS);
        intent.putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, usable ? 0 : ERROR_INVALID_ALIAS);
        context.sendBroadcast(intent);
    }
}
