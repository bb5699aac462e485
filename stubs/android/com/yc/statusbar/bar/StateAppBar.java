/* Stand-in for com.yc.statusbar.bar.StateAppBar (YCStatusBar), which no registry serves here:
   sets the status bar colour and icon mode through the window flags. */
package com.yc.statusbar.bar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StateAppBar {

    private StateAppBar() {
    }

    /** Colours the status bar and, from API 23, switches its icons to dark for a light bar. */
    public static void setStatusBarLightMode(Activity activity, int color) {
        Window window = drawBars(activity);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Lays the content out under the status bar, which is transparent or a light shade of grey. */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = drawBars(activity);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : 0x40000000);
    }

    private static Window drawBars(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        return window;
    }
}
