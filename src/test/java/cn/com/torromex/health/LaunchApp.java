/*
 * Launches the app's launcher activity, lets time pass, and prints the screen that is left along
 * with any dialog still showing. The main looper is idled for 1.5 seconds so a first screen can
 * start its successor, which next() then brings up. print walks the view tree depth-first and
 * writes every visible TextView with non-empty text.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the replacement server, launches the manifest's launcher
 * activity under Robolectric and prints the screen that comes up with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("launched: " + screen.getClass().getName());
        // This advances the main looper's clock by 1500 ms, so posts delayed by up to that much
        // run before the started-activity record is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Only one hop is followed. If the second screen starts yet another, the screen printed is
        // the second one.
        if (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = next(screen);
        }
        System.out.println("on screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog on top:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden or gone view returns here before the recursion, so its whole subtree is left
        // out even if children are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
