/*
 * Drives the auto-sign screen as a user would: from the signing hub to AutoSignActivity, choosing
 * a period, tapping the switch, typing the PIN on the pad, then reading the hub's status text.
 * openAutoSign logs in the cloud-certificate user and enrols a ca2 cloud certificate. It checks
 * that the status starts off, waits for the agreements' text, and ticks the agreement box before
 * either test touches the switch. hubStatus starts a new hub each time, so every status check
 * reads a freshly opened screen.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import cn.com.torromex.health.mvp.ui.activity.AutoSignActivity;
import cn.com.torromex.health.mvp.ui.activity.SignManageActivity;
import cn.com.torromex.util.TimeUtil;
import platform.PlatformServer;

import static cn.com.torromex.health.ShieldFixture.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto-signing turned on and off from the signing settings, with the cloud certificate and the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SignSettingsTest extends AppTestBase {

    /** Each test enrols a cloud certificate, of which the server holds one per CA and organisation. */
    @Before
    public void freshServer() throws Exception {
        // Stopping and then starting on the same port drops whatever earlier tests stored.
        // openAutoSign's enrolment then meets no certificate left over from before.
        PlatformServer.stop();
        PlatformServer.start(18080);
    }

    @Test
    public void autoSignTurnedOnForAWeekThenOffShowsOnTheHub() throws Exception {
        Activity auto = openAutoSign();
        // Opens the period dialog, and populateItems lays out its list so that its third row
        // (index 2) can be clicked. The assertion below shows that choice as 一周.
        auto.findViewById(R.id.auto_sign_ll_time).performClick();
        Dialog periods = ShadowDialog.getLatestDialog();
        ListView list = periods.findViewById(R.id.dialog_list_lv);
        shadowOf(list).populateItems();
        list.getChildAt(2).performClick();
        assertEquals("一周", ((TextView) auto.findViewById(R.id.auto_sign_tv_time)).getText().toString());
        // The tap opens the PIN pad, and the switch only takes effect after the PIN is typed
        // there.
        tapSwitch(auto, PIN);
        // The valid-until row only shows once auto-sign has been turned on.
        waitUntil("auto-sign on", () -> auto.findViewById(R.id.auto_sign_ll_volid_time).isShown());
        // With a one-week period the expiry is seven days from today. Only the first ten
        // characters (yyyy-MM-dd) are compared, so the time of day does not matter.
        assertEquals(TimeUtil.getTime("yyyy-MM-dd", TimeUtil.getAfterData(7)),
                ((TextView) auto.findViewById(R.id.auto_sign_tv_volid_time)).getText().toString().substring(0, 10));
        // hubStatus starts a new hub screen, so the status comes from a fresh screen rather than
        // one already open.
        assertEquals("已开启", hubStatus());

        // A second instance of the screen must come up with the switch on from the stored state.
        // Tapping it again with the PIN turns auto-sign off.
        Activity again = start(new Intent(context(), AutoSignActivity.class));
        waitUntil("the stored state", () -> ((Switch) again.findViewById(R.id.auto_sign_switch)).isChecked());
        tapSwitch(again, PIN);
        // The toast text is what marks that switching off has finished.
        waitUntil("auto-sign off", () -> "自动签名已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未开启", hubStatus());
    }

    @Test
    public void aWrongPinLeavesAutoSignOff() throws Exception {
        Activity auto = openAutoSign();
        // A wrong PIN: after the refusal toast, the switch must still be unchecked and the hub
        // must still read off.
        tapSwitch(auto, "654321");
        waitUntil("the refusal", () -> "PIN码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((Switch) auto.findViewById(R.id.auto_sign_switch)).isChecked());
        assertEquals("未开启", hubStatus());
    }

    /** 王芳 (a cloud-certificate hospital) with a cloud certificate: from the hub to the auto-sign screen, the texts agreed. */
    private static Activity openAutoSign() throws Exception {
        // Logs in the user described above, then enrols the cloud certificate that the PIN is
        // checked against.
        loginAs("13800000003");
        CloudFixture.cloudCert("ca2");
        assertEquals("未开启", hubStatus());
        Activity hub = start(new Intent(context(), SignManageActivity.class));
        hub.findViewById(R.id.sign_manage_auto_sign).performClick();
        Activity auto = next(hub);
        assertTrue(auto instanceof AutoSignActivity);
        // Lets pending calls end, then polls the private mContent field by reflection until the
        // agreements' text has loaded.
        letCallsEnd();
        waitUntil("the agreements' text", () -> ReflectionHelpers.getField(auto, "mContent") != null);
        ((CheckBox) auto.findViewById(R.id.auto_sign_check_proto)).setChecked(true);
        return auto;
    }

    /** A person's tap on the switch, then the PIN on the pad. */
    private static void tapSwitch(Activity auto, String pin) {
        // The pressed state around performClick makes the click look like it came from a touch. A
        // plain performClick would leave the view unpressed.
        View sw = auto.findViewById(R.id.auto_sign_switch);
        sw.setPressed(true);
        sw.performClick();
        sw.setPressed(false);
        // typePin finds the pad this tap opened as the last PIN pad shown.
        ShieldFixture.typePin(pin);
    }

    private static String hubStatus() throws Exception {
        // Each call starts a new hub and waits for non-empty status text, because the status is
        // filled in after the screen opens.
        Activity hub = start(new Intent(context(), SignManageActivity.class));
        TextView status = hub.findViewById(R.id.sign_manage_auto_sign_status);
        waitUntil("the hub's status", () -> status.getText().length() > 0);
        return status.getText().toString();
    }
}
