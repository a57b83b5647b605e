/*
 * Paints a colored band of status-bar height behind the status bar and lays a black scrim with
 * adjustable alpha over it, on KitKat and later. setColor and setColorWithAlpha lead to
 * applyStatusBar, which sets the window flags and marks the activity's root content view as
 * fitting system windows. It then adds or updates two views inside the decor view. Both views are
 * looked up by id, so repeated calls reuse them instead of stacking new ones.
 */
package com.webank.wbcloudfaceverify2.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.webank.wbcloudfaceverify2.R;

import java.lang.reflect.Field;

public class StatusBarUtil {

    /**
     * The scrim is lighter on Lollipop and later (0.2) than on KitKat (0.3).
     */
    private static float defaultAlpha = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0.2f : 0.3f;

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the platform's internal status_bar_height resource id by reflection and
            // converts it to pixels. Any failure prints the stack trace and returns 0, which makes
            // both added views zero-height.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setColor(Activity activity, @ColorInt int color) {
        setColorWithAlpha(activity, color, defaultAlpha);
    }

    public static void setColorWithAlpha(Activity activity, @ColorInt int color,
                                         @FloatRange(from = 0.0, to = 1.0) float alpha) {
        Window window = activity.getWindow();
        applyStatusBar(window, color, alpha);
    }

    /**
     * add a translucent view
     *
     * @param statusBarAlpha second view alpha FloatRange from 0 to 1
     */
    private static void addTranslucentView(ViewGroup container, @FloatRange(from = 0.0, to = 1.0) float statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The scrim is created once and added after the color view, so in child order it draws
            // on top of that view. Later calls only change its color.
            View translucentView = container.findViewById(R.id.wbcf_translucent_view);
            if (translucentView == null) {
                translucentView = new View(container.getContext());
                translucentView.setId(R.id.wbcf_translucent_view);
                container.addView(
                        translucentView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                getStatusBarHeight(container.getContext())));
            }
            // Alpha is scaled to 0–255 and truncated. For example, 0.2 gives argb(51, 0, 0, 0).
            translucentView.setBackgroundColor(Color.argb((int) (255 * statusBarAlpha), 0, 0, 0));
        }
    }

    private static void addStatusBarView(ViewGroup container, @ColorInt int color, boolean visible) {
        insertStatusBarView(container, color, visible, false);
    }

    private static void insertStatusBarView(ViewGroup container, @ColorInt int color,
                                            boolean visible, boolean addToTop) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            View statusBarView = container.findViewById(R.id.wbcf_statusbar_view);
            // The view's height and position are fixed only when it is first created; later calls
            // update just its color and visibility.
            if (statusBarView == null) {
                statusBarView = new View(container.getContext());
                statusBarView.setId(R.id.wbcf_statusbar_view);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(container.getContext()));

                // Index 0 would place the band behind all other decor children. addStatusBarView
                // always passes false, so the band is appended instead.
                if (addToTop) {
                    container.addView(statusBarView, 0, params);
                } else {
                    container.addView(statusBarView, params);
                }
            }
            statusBarView.setBackgroundColor(color);
            statusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param statusBarAlpha statusbar transparency 0-1
     */
    public static void applyStatusBar(Window window, @ColorInt int color,
                                      @FloatRange(from = 0.0, to = 1.0) float statusBarAlpha) {
        // Before KitKat the window cannot draw under the status bar, so nothing is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the window draws its own bar background and the bar color is
            // made transparent, so the added color view shows through. KitKat uses the
            // translucent-status flag instead.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ViewGroup decorView = (ViewGroup) window.getDecorView();

        ViewGroup contentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        // Null if no content view has been set yet. In that case only the decor views are added.
        View rootView = contentView.getChildAt(0);
        if (rootView != null) {
            // The root content is padded to stay below the status bar instead of sliding under the
            // added band.
            ViewCompat.setFitsSystemWindows(rootView, true);
        }

        addStatusBarView(decorView, color, true);
        addTranslucentView(decorView, statusBarAlpha);
    }


}
