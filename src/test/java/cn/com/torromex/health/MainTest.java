/*
 * Robolectric tests of the main screen for a logged-in user: each tab's first data from the test
 * server, the all-files storage permission flow, and the upgrade offer for an old install. Tabs
 * are switched by clicking their bottom buttons. waitForRows polls until a tab's list has data,
 * then lays out its rows. The permission and upgrade tests set the system state first (the app op
 * mode, the package's version code) and only then start the main screen, because the dialogs they
 * expect appear when it starts.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its tabs' first data, the storage permission and the upgrade check. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

    @Test
    public void everyTabOpensWithItsFirstDataFromTheServer() throws Exception {
        loginAs("13800000001");
        Activity main = start(new Intent(context(), MainActivity.class));
        TextView badge = main.findViewById(R.id.tv_badge);
        waitUntil("the waiting-to-sign badge", badge::isShown);
        // The badge counts the documents waiting for this user's signature.
        assertEquals("doc1, doc2 and doc6 wait in o1", "3", badge.getText().toString());
        // The organisation's config arrives in a call of its own, so the test waits until its
        // value is saved before reading it.
        waitUntil("the organisation's config", () -> SPUtil.get("BANCERT", String.class) != null);
        assertEquals("0", SPUtil.get("BANCERT", String.class));
        assertEquals("示例市第一人民医院", ((TextView) main.findViewById(R.id.home_tv_hospital)).getText().toString());

        main.findViewById(R.id.main_signature).performClick();
        ListView docs = waitForRows(main, R.id.signature_listview);
        // populateItems has laid out all three rows, so the child count equals the number of
        // documents.
        assertEquals(3, docs.getChildCount());
        assertEquals("门诊处方", ((TextView) docs.getChildAt(0).findViewById(R.id.adapter_sign_data_name)).getText().toString());

        main.findViewById(R.id.main_auth).performClick();
        ListView grants = waitForRows(main, R.id.auth_lv);
        assertEquals("g2 and g1, granted by u1 in o1", 2, grants.getChildCount());
        assertEquals("李华", ((TextView) grants.getChildAt(0).findViewById(R.id.adapter_auth_tv_name)).getText().toString());
        assertEquals("急诊科", ((TextView) grants.getChildAt(0).findViewById(R.id.adapter_auth_tv_dept)).getText().toString());

        main.findViewById(R.id.main_log).performClick();
        ListView log = waitForRows(main, R.id.log_listview);
        assertEquals(1, log.getChildCount());
        assertEquals("业务流水号:T202406021540001", ((TextView) log.getChildAt(0).findViewById(R.id.adapter_record_tv_no)).getText().toString());

        main.findViewById(R.id.main_own).performClick();
        waitUntil("the user", () -> main.findViewById(R.id.mine_tv_name) != null);
        assertEquals("张明", ((TextView) main.findViewById(R.id.mine_tv_name)).getText().toString());
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.mine_tv_phone)).getText().toString());

        main.findViewById(R.id.main_home).performClick();
        waitUntil("the home tab's user", () -> main.findViewById(R.id.home_tv_status) != null
                && "已通过实人认证".equals(((TextView) main.findViewById(R.id.home_tv_status)).getText().toString()));
        // Any toast counts as a failed call here, so none may have been shown.
        assertNull("no call failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * All-files access, not yet allowed as after installing: the app explains, then sends the user to
     * the system's settings screen; allowing it there starts the log folder.
     */
    @Test
    public void theStoragePermissionIsAskedForAndGranted() throws Exception {
        AppOpsManager ops = context().getSystemService(AppOpsManager.class);
        String op = AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE;
        // MODE_DEFAULT gives the state right after installing, where all-files access is not yet
        // allowed.
        ops.setMode(op, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_DEFAULT);
        loginAs("13800000001");
        Activity main = start(new Intent(context(), MainActivity.class));
        // Several dialogs may be showing at once, so the test picks the one whose content text is
        // the storage note.
        Dialog ask = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.dialog_tv_content) != null && main.getString(R.string.main_note)
                        .equals(((TextView) d.findViewById(R.id.dialog_tv_content)).getText().toString()))
                .findFirst().orElseThrow(() -> new AssertionError("no storage permission dialog"));
        ask.findViewById(R.id.dialog_tv_comfirm).performClick();
        waitUntil("the request", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The app sends the user to the system's all-files access screen and waits for its result.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        File logDir = new File(Environment.getExternalStorageDirectory(), "torromex/log");
        // The log folder is not created before access is allowed.
        assertFalse(logDir.exists());

        // Allowing the op before delivering the result makes the app see access granted, and it
        // then creates the log folder.
        ops.setMode(op, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitUntil("the log folder", logDir::isDirectory);
    }

    /** AppUpgrade reads the upgrade file from https://upgrade.example:8142 (the hosts file sends it to this server). */
    @Test
    public void anOlderInstallIsOfferedTheServersVersion() throws Exception {
        // A version code of 0 makes the installed app older than the server's version, so the
        // upgrade dialog appears.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).setLongVersionCode(0);
        loginAs("13800000001");
        start(new Intent(context(), MainActivity.class));
        // The latest alert dialog may be a different one, so the wait also checks its title.
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("发现新版本"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0.0", shadowOf(offer).getTitle().toString());
        assertEquals("首个版本", shadowOf(offer).getMessage().toString());
        assertTrue(offer.isShowing());
    }

    /**
     * Polls until the list is shown and its adapter has at least one item, then lays out the rows
     * so callers can count and read child views; it does not wait for any particular number of
     * items.
     */
    private static ListView waitForRows(Activity main, int id) throws InterruptedException {
        waitUntil("the list", () -> {
            ListView list = main.findViewById(id);
            return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = main.findViewById(id);
        shadowOf(list).populateItems();
        return list;
    }
}
