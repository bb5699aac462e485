/*
 * Robolectric test that the app's launch screen is a SplashActivity which, after 1.5 seconds of
 * main-looper time, has started LoginSmsActivity and is finishing, with the phone field and the
 * code view both visible.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.com.torromex.health.mvp.ui.activity.LoginSmsActivity;
import cn.com.torromex.health.mvp.ui.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherSplashHandsOverToSmsLoginWhenNothingIsStored() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        // idleFor moves the main looper's clock forward by 1500 ms and runs the tasks that fall
        // due in that time, so the splash screen's delayed hand-over happens before next() reads
        // the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity login = next(splash);
        assertTrue(login instanceof LoginSmsActivity);
        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sms_et_phone).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.sms_tv_code).getVisibility());
    }
}
