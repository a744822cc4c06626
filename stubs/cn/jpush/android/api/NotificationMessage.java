// Stand-in for the JPush SDK's notification: title, content and the extras JSON.
package cn.jpush.android.api;

/**
 * Only these three fields are kept here; JPush's class also holds message and notification ids.
 */
public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
