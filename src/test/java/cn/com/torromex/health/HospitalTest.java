/*
 * Checks the two ways the practising organisation gets chosen. The first test logs in through
 * LoginSmsActivity as a user with a single organisation and expects HospitalActivity to pick it
 * without input. Only after that pick are the token, the organisation, Config.QRDOMAIN and the UI
 * config stored, and then MainActivity opens. The second test starts MainActivity for a user with
 * several organisations, switches through the Home picker, and checks that the stored
 * organisation, the auth-sign flag and the navigation menu's auth item follow the new
 * organisation.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.response.UserOrgResponse.UserOrg;
import cn.com.torromex.health.mvp.ui.activity.HospitalActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginSmsActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the hospital, after login (HospitalActivity) and on the home tab's picker. */
@RunWith(RobolectricTestRunner.class)
public class HospitalTest extends AppTestBase {

    /**
     * The test starts from the SMS login with IS_FIRST off and an empty QR domain, so the final
     * asserts see only values written once the organisation was chosen.
     */
    @Test
    public void theOnlyHospitalIsChosenByItselfAndTheMainScreenOpens() throws Exception {
        SPUtil.put("IS_FIRST", false);
        Config.QRDOMAIN = "";
        Activity login = start(new Intent(context(), LoginSmsActivity.class));
        type(login, R.id.sms_et_phone, "13800000002");
        // The code typed is the one requestCode returns for the same number and code button, so it
        // matches the phone being logged in.
        type(login, R.id.sms_et_code, requestCode(login, R.id.sms_tv_code, "13800000002"));
        ((CheckBox) login.findViewById(R.id.sms_check_proto)).setChecked(true);
        login.findViewById(R.id.sms_tv_login).performClick();
        // peekNextStartedActivity leaves the intent recorded, so next(login) can still take it to
        // bring up the following screen.
        waitUntil("the hospital choice", () -> shadowOf(login).peekNextStartedActivity() != null);
        // At this point the login has succeeded but no token is stored yet. It is written only
        // after the organisation is chosen.
        assertNull("the token waits for the hospital", token());
        Activity hospital = next(login);
        assertTrue(hospital instanceof HospitalActivity);

        // HospitalActivity finishing is the signal that it has picked the only organisation and
        // stored its results.
        waitUntil("the main screen", hospital::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(hospital).getNextStartedActivity().getComponent().getClassName());
        String token = token();
        // Fetching the user info with the stored token and comparing the phone number shows that
        // the token belongs to this login.
        assertEquals("the stored token is the login's", "13800000002",
                api().getUserInfo(token).blockingFirst().getBody().getCellphone());
        UserOrg org = SPUtil.get("USERORG", UserOrg.class);
        assertEquals("示例市第一人民医院", org.getDeptName());
        // QRDOMAIN was blanked before login, so equality with Config.DOMAIN and the organisation's
        // url shows that the choice wrote it.
        assertEquals(Config.DOMAIN, Config.QRDOMAIN);
        assertEquals(Config.QRDOMAIN, org.getUrl());
        assertTrue("the hospital's UI config", UiConfigUtil.isMobileCert() && UiConfigUtil.isAuthSign());
    }

    /**
     * The test waits for the badge, so the main screen's first data, and with it the first
     * organisation's UI config, is in place before the menu is read.
     */
    @Test
    public void theHomePickerSwitchesToAnotherHospitalOfTheUser() throws Exception {
        loginAs("13800000001");
        MainActivity main = (MainActivity) start(new Intent(context(), MainActivity.class));
        waitUntil("the main screen's first data", () -> main.findViewById(R.id.tv_badge).isShown());
        // Before the switch, the first organisation's grants make the auth item visible.
        assertTrue(main.mNavigationView.getMenu().findItem(R.id.main_auth).isVisible());
        TextView name = main.findViewById(R.id.home_tv_hospital);
        assertEquals("示例市第一人民医院", name.getText().toString());

        name.performClick();
        waitUntil("the hospital list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hospital_lv) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.dialog_hospital_lv);
        // This creates the row views, so getChildAt(1) returns the second organisation's row.
        shadowOf(list).populateItems();
        assertEquals("the province body is no hospital", 2, list.getAdapter().getCount());
        list.getChildAt(1).performClick();

        assertFalse(picker.isShowing());
        assertEquals("示例市中医医院", name.getText().toString());
        assertEquals("o2", SPUtil.get("USERORG", UserOrg.class).getId());
        // The switch reapplies the UI config. With no grants for o2, isAuthSign is false and the
        // auth menu item is hidden.
        assertFalse("o2's UI config has no grants", UiConfigUtil.isAuthSign());
        assertFalse(main.mNavigationView.getMenu().findItem(R.id.main_auth).isVisible());
    }
}
