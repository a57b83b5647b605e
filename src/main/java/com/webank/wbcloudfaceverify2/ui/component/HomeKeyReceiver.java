package com.webank.wbcloudfaceverify2.ui.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells its callback when the Home key is pressed (or long pressed, for the recent apps), seen as
 * the system's close-system-dialogs broadcast, while it is registered.
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    private final Context context;
    private HomeKeyCallback listener;
    private boolean registered;

    public HomeKeyReceiver(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyCallback listener) {
        this.listener = listener;
    }

    public void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        registered = true;
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if (listener == null || reason == null) {
            return;
        }
        if (reason.equals("homekey")) {
            listener.onHomePressed();
        } else if (reason.equals("recentapps")) {
            listener.onHomeLongPressed();
        }
    }

    public interface HomeKeyCallback {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
