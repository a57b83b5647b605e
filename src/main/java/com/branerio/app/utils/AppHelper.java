/*
 * Restarts the app by starting its own launch activity again, and reports readiness by asking the
 * App singleton.
 */
package com.branerio.app.utils;

import android.content.Context;
import android.content.Intent;

import com.branerio.app.base.App;

public class AppHelper {

    /**
     * Returns false when the package has no launch intent. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity succeed even when the context is not an activity.
     */
    public static boolean restartApp(Context mContext) {
        final Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mContext.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAppReady(Context mContext) {
        App me = App.getInstance();
        return me.isReady();
    }
}
