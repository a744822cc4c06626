/*
 * Receives JPush callbacks and hands them to the current AppActivity instance. Tag, alias and
 * mobile-number results go to the activity first and then to the superclass handler. An opened
 * notification relaunches AppActivity with its title and text, then passes the notification extras
 * on.
 */
package org.obsalor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.cocos2dx.javascript.AppActivity;

public class MyJPushMessageReceiver extends JPushMessageReceiver {
    public MyJPushMessageReceiver() {
        super();
    }

    public void onTagOperatorResult(Context context, JPushMessage message){
        // The activity sees the result before the superclass default handling runs.
        AppActivity.getActivityContenxt().onTagOperatorResult(context, message);
        super.onTagOperatorResult(context, message);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message){
        AppActivity.getActivityContenxt().onCheckTagOperatorResult(context, message);
        super.onCheckTagOperatorResult(context, message);
    }

    public void onAliasOperatorResult(Context context, JPushMessage message){
        AppActivity.getActivityContenxt().onAliasOperatorResult(context, message);
        super.onAliasOperatorResult(context, message);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message){
        AppActivity.getActivityContenxt().onMobileNumberOperatorResult(context, message);
        super.onMobileNumberOperatorResult(context, message);
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message){
        try {
            //打开自定义的Activity
            Intent intent = new Intent(context, AppActivity.class);
            Bundle bundle = new Bundle();
            // The title and body travel in the launch intent under the JPush extra key names.
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", message.notificationTitle);
            bundle.putString("cn.jpush.android.ALERT", message.notificationContent);
            intent.putExtras(bundle);
            // Starting an activity from a context that is not an activity requires the new-task
            // flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            AppActivity.getActivityContenxt().onNotifyMessageOpen(context, message.notificationExtras);
        } catch (Throwable e) {
            Log.e("[PUSH ERR]", e.toString());
        }
    }
}
