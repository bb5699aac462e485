/*
 * Drives the Home tab of MainActivity for two logged-in users and checks which screen each entry
 * opens. The first test switches the practising organisation through the hospital picker dialog.
 * It then asserts that the stored USERORG, Config.QRDOMAIN and the UI config flags change
 * together, and that the certificate entry's target changes from DunCertActivity to
 * CloudCertActivity. The second test finds the real-name reminder through reminder(), dismisses
 * it, raises it again from the scan entry and follows it to RealNameActivity. Both use the
 * inherited helpers loginAs, start, tap and waitUntil, and ShadowDialog's record of shown dialogs.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.response.UserOrgResponse.UserOrg;
import cn.com.torromex.health.mvp.ui.activity.CloudCertActivity;
import cn.com.torromex.health.mvp.ui.activity.DunCertActivity;
import cn.com.torromex.health.mvp.ui.activity.LicensesActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.mvp.ui.activity.RealNameActivity;
import cn.com.torromex.health.mvp.ui.activity.SignetActivity;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab: the practising hospital, its entries, the real-name reminder. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /** 张明 in o1 (mobile certificates) picks o2 (cloud certificates): the org's address, UI config and counts follow, and so do the entries. */
    @Test
    public void pickingTheHospitalSetsItsConfigAndTheEntriesFollow() throws Exception {
        // The first user starts in an organisation configured for mobile certificates, so before
        // any switch the certificate entry must open DunCertActivity.
        loginAs("13800000001");
        Activity main = start(new Intent(context(), MainActivity.class));
        tap(main.findViewById(R.id.home_cert_check));
        // getNextStartedActivity removes the intent it returns, so later checks on the same
        // activity see only intents started after this point.
        assertEquals(DunCertActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TextView hospital = main.findViewById(R.id.home_tv_hospital);
        assertEquals("示例市第一人民医院", hospital.getText().toString());
        // The domain is cleared first, so the equality checked after the pick can only hold if the
        // pick wrote the new organisation's address.
        Config.QRDOMAIN = null;
        hospital.performClick();
        // The wait looks for the list view inside the latest dialog, not just for a latest dialog,
        // so it never takes some other dialog for the picker.
        waitUntil("the hospital list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hospital_lv) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.dialog_hospital_lv);
        // Robolectric's ListView has no child views until populateItems runs, and getChildAt(1)
        // below would be null without it.
        shadowOf(list).populateItems();
        assertEquals("o1 and o2, not the province", 2, list.getAdapter().getCount());
        // Row index 1 is the second organisation. Selecting it closes the dialog and rewrites the
        // stored USERORG, the QR domain and the UI config that the following asserts read.
        list.getChildAt(1).performClick();
        assertFalse(picker.isShowing());
        assertEquals("示例市中医医院", hospital.getText().toString());
        assertEquals("o2", SPUtil.get("USERORG", UserOrg.class).getId());
        assertEquals("http://127.0.0.1:18080/", Config.QRDOMAIN);
        assertFalse("o2's UI config: cloud certificates", UiConfigUtil.isMobileCert());

        // The same entry is tapped again after the switch. The target is now CloudCertActivity
        // because isMobileCert turned false.
        tap(main.findViewById(R.id.home_cert_check));
        assertEquals(CloudCertActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.home_license_check).performClick();
        assertEquals(LicensesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.home_sign_check).performClick();
        assertEquals(SignetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The repeat tap comes with no looper time passing, so nothing recorded shows that the
        // sign entry ignores a quick second tap.
        main.findViewById(R.id.home_sign_check).performClick();
        assertNull("a second tap within the second opens nothing", shadowOf(main).getNextStartedActivity());
    }

    /** 李华 has not verified her name: the tab and its entries ask her to, leading to RealNameActivity. */
    @Test
    public void anUnverifiedUserIsRemindedAndSentToRealName() throws Exception {
        // The second user has not verified her real name, so the main screen raises the reminder
        // without any tap.
        loginAs("13800000002");
        Activity main = start(new Intent(context(), MainActivity.class));
        // reminder() is polled until a showing dialog carries the reminder text. Cancelling it
        // lets the scan step prove that the reminder comes back.
        waitUntil("the reminder", () -> reminder() != null);
        reminder().findViewById(R.id.dialog_tv_cancle).performClick();

        main.findViewById(R.id.home_scan).performClick();
        // reminder() counts only dialogs still showing, so after the cancel a non-null result
        // means the scan tap showed the reminder again.
        assertTrue("scanning asks for it too", reminder() != null);
        // Confirming, not cancelling, is the path that leads on to RealNameActivity.
        reminder().findViewById(R.id.dialog_tv_comfirm).performClick();
        assertEquals(RealNameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The open real-name reminder, or null. */
    private static Dialog reminder() {
        // Walks every dialog shown so far and returns the first that is still showing and whose
        // content view holds exactly the reminder text. Dialogs without that view give null from
        // findViewById and are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(R.id.dialog_tv_content);
            if (d.isShowing() && text != null && "您未进行实名认证，请先实名认证！".equals(text.getText().toString())) {
                return d;
            }
        }
        // Null when no dialog matches, including once the reminder has been dismissed.
        return null;
    }
}
