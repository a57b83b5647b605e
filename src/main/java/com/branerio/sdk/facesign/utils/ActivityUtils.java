/*
 * Static Android helpers that finish every activity held by AppContext, open this app's system
 * settings page, and start activities. startActivity asks getTopActivity for a resumed Activity to
 * launch from. getTopActivity reads the framework's ActivityThread activity records by reflection.
 * When it finds none, startActivity falls back to the Application context with a new task.
 */
package com.branerio.sdk.facesign.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class ActivityUtils {

    /**
     * Throws so that even a reflective call cannot create an instance; all members are static.
     */
    private ActivityUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivities() {
        finishActivities(false);
    }

    /**
     * 结束所有的Activity
     *
     * @param isLoadAnim 是否需要切换动画
     */
    public static void finishActivities(final boolean isLoadAnim) {
        List<Activity> allActivities = AppContext.getActivityList();
        // Walks the list from its last element to its first, finishing each one; with isLoadAnim
        // false, the exit animation is set to none right after each finish call.
        for (int i = allActivities.size() - 1; i >= 0; i--) {
            Activity activity = allActivities.get(i);
            activity.finish();
            if (!isLoadAnim) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * 打开应用权限管理页面
     * @param context context
     */
    public static void openAppSettings(Context context) {

        // Any failure, such as no activity handling the settings intent, is swallowed and nothing
        // opens.
        try {
            Intent intent = new Intent();
            // NEW_TASK is needed because context may be a non-Activity context such as the
            // Application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    private static Intent buildViewIntent(String pkg, String cls, Bundle bundle) {
        ComponentName component = new ComponentName(pkg, cls);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 从栈顶 Activity 启动；没有时用 Application 以新任务启动
     */
    public static void startActivity(Intent intent) {
        Activity top = getTopActivity();
        if (top != null) {
            top.startActivity(intent);
        } else {
            // The Application context has no task of its own, so starting from it needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getInstance().startActivity(intent);
        }
    }

    /**
     * Returns the activity of the first record in ActivityThread.mActivities whose paused flag is
     * false, or null if every record is paused or any reflection step throws.
     */
    public static Activity getTopActivity() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Collection activities;
            // From API 19 the framework keeps this map as an ArrayMap; earlier it was a HashMap.
            if (Build.VERSION.SDK_INT >= 19) {
                activities = ((ArrayMap) activitiesField.get(activityThread)).values();
            } else {
                activities = ((HashMap) activitiesField.get(activityThread)).values();
            }
            // If several records are unpaused, which one is returned depends on the map's
            // iteration order.
            for (Object activityRecord : activities) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
