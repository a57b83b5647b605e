/*
 * Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (push service, not
 * served). Only the members the app calls. There is no push connection on this host: init and
 * setDebugMode have nothing to start; the app's push binding (jpushUuid) comes from its server.
 * clearAllNotifications removes the app's shown notifications through the NotificationManager.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
