/*
 * Reports screen size and converts between dp and px. The forms without a Context read
 * Resources.getSystem(), the system-wide display metrics, not the resources of a particular
 * Context. Results are rounded to the nearest whole pixel by adding 0.5 before truncation.
 */
package cn.com.torromex.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp/px conversion. The forms without a Context use the system display metrics.
 */
public class DimenUtil {

    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(float dp) {
        // Example: density 2.75 and 10 dp give 27.5 + 0.5 = 28.0, so 28 px; for negative values
        // the cast truncates toward zero, so this is not symmetric rounding.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float px) {
        // Example: 28 px at density 2.75 gives 10.18 + 0.5, truncated to 10 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
