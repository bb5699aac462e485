/*
 * Covers certificates whose key is made in the on-device shield: applying, the agreement step,
 * renewal and revocation. Each step is driven through the screens and checked against the server's
 * device-certificate list and against the shield itself. Before each test the app-op for managing
 * external storage is granted. agree takes the agreement screen that a caller started, reads it to
 * the end, applies, and returns its result to the caller. listed reads the server's list for this
 * device, and rows waits until a screen's list holds a given number of rows.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.mvp.ui.activity.CertAgreeActivity;
import cn.com.torromex.health.mvp.ui.activity.DunCertActivity;
import cn.com.torromex.health.mvp.ui.activity.DunCertApplyActivity;
import cn.com.torromex.health.mvp.ui.activity.DunCertStateActivity;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;
import platform.PlatformServer;

import static cn.com.torromex.health.ShieldFixture.PIN;
import static cn.com.torromex.health.ShieldFixture.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying for a mobile-shield certificate, its agreement, renewing and revoking it. */
@RunWith(RobolectricTestRunner.class)
public class DunCertTest extends AppTestBase {

    @Before
    public void allowStorage() {
        // Grants MANAGE_EXTERNAL_STORAGE for this app's uid and package, so the screens find
        // storage access already allowed.
        context().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                context().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** 13800000003 works in o2, whose one CA (ca2) is chosen already and whose agreement is a tick box. */
    @Test
    public void aDeviceCertificateIsAppliedForMadeInTheShieldAndListed() throws Exception {
        loginAs("13800000003");
        Activity certs = start(new Intent(context(), DunCertActivity.class));
        // The empty view is shown only once the list has loaded, and it shows this user has no
        // certificates yet.
        waitUntil("the empty list", () -> certs.findViewById(R.id.list_empty).isShown());
        certs.findViewById(R.id.cert_ll_create).performClick();
        Activity apply = next(certs);
        assertTrue(apply instanceof DunCertApplyActivity);
        TextView ca = apply.findViewById(R.id.apply_cert_tv_ca);
        // The single CA is filled in without a dialog; it arrives from the server, so it is
        // polled.
        waitUntil("the CA", () -> "示例云证书服务".equals(ca.getText().toString()));
        ((CheckBox) apply.findViewById(R.id.apply_cert_check_proto)).setChecked(true);
        apply.findViewById(R.id.apply_cert_next).performClick();
        // The PIN pad opens after next; the state screen starts once the PIN has been checked.
        typePin(PIN);
        waitUntil("the PIN checked", () -> shadowOf(apply).peekNextStartedActivity() != null);
        Activity state = next(apply);
        assertTrue(state instanceof DunCertStateActivity);
        // The success text appears once issuing finishes, so it is polled.
        waitUntil("the result", () -> "恭喜您，证书申请成功！".equals(((TextView) state.findViewById(R.id.state_tv_state)).getText().toString()));

        state.findViewById(R.id.state_tv_back).performClick();
        Activity listed = next(state);
        ListView rows = rows(listed, 1);
        assertEquals("示例云证书服务", ((TextView) rows.getChildAt(0).findViewById(R.id.adapter_cert_tv_ca)).getText().toString());
        assertEquals("移动证书", ((TextView) rows.getChildAt(0).findViewById(R.id.adapter_cert_tv_type)).getText().toString());
        // the shield holds the key of the certificate the server lists
        String sn = ShieldFixture.shield(cb -> DunService.getInstance().getCertInfoDetailWithUsername(UserDunUtil.getUserName("ca2"),
                SCCACertAlgType.SM2(), new quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener() {
                    @Override
                    public void onSuccess(quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean data) {
                        // The serial number comes from the shield's own copy of the certificate
                        // under ca2's user name.
                        cb.onSuccess(data.cert.seriealNum);
                    }

                    @Override
                    public void onError(String error) {
                        // Errors go to cb as well, so shield receives either outcome.
                        cb.onError(error);
                    }
                }));
        // Equal serials show that the server lists the very certificate whose key the shield
        // holds.
        assertEquals(listed().get(0).getSn(), sn);
    }

    /** 13800000001 in o1 confirms the agreement on its own screen; the record goes back to the application. */
    @Test
    public void theAgreementIsReadToTheEndConfirmedAndHandedBack() throws Exception {
        loginAs("13800000001");
        Activity apply = start(new Intent(context(), DunCertApplyActivity.class));
        TextView ca = apply.findViewById(R.id.apply_cert_tv_ca);
        // Clicked on each poll until the CA dialog shows, since the CA list arrives
        // asynchronously.
        waitUntil("the CAs", () -> {
            ca.performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ListView cas = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv);
        shadowOf(cas).populateItems();
        // First row of the chooser; the assertion below pins which CA that is.
        cas.getChildAt(0).performClick();
        assertEquals("示例数字认证中心", ca.getText().toString());
        apply.findViewById(R.id.apply_cert_next).performClick();

        // For this user the agreement screen comes before the PIN pad; agree returns its record.
        CertAgreeResponse.CertAgree record = agree(apply);
        assertNotNull("a device certificate's record", record.getDeviceRecordId());
        // Both record ids are set because this user has no cloud certificate yet.
        assertNotNull("no cloud certificate yet: its record too", record.getCloudRecordId());
        typePin(PIN);
        waitUntil("the application", () -> shadowOf(apply).peekNextStartedActivity() != null);
        Intent state = shadowOf(apply).getNextStartedActivity();
        // The state screen receives the same record in the certAgree extra.
        assertEquals(record.getDeviceRecordId(), ((CertAgreeResponse.CertAgree) state.getSerializableExtra("certAgree")).getDeviceRecordId());
    }

    /** Runs the CertAgreeActivity the caller started: the CA's agreement, read to its end, Apply; its result goes back. */
    static CertAgreeResponse.CertAgree agree(Activity caller) throws Exception {
        // Both the for-result entry and the plain started entry are consumed, so a later peek at
        // the caller sees only what comes after.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity();
        assertEquals(CertAgreeActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity agree = start(asked.intent);
        TextView apply = agree.findViewById(R.id.cert_agree_apply);
        ScrollView scroll = agree.findViewById(R.id.cert_agree_dsv);
        // The agreement is loaded into a WebView; a recorded loadDataWithBaseURL call shows the
        // text has arrived.
        waitUntil("the agreement", () -> shadowOf((android.webkit.WebView) agree.findViewById(R.id.cert_agree_web)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((android.webkit.WebView) agree.findViewById(R.id.cert_agree_web)).getLastLoadDataWithBaseURL().data.contains("数字证书服务协议"));
        // Apply stays disabled until the agreement has been scrolled to its end.
        assertTrue("not before the end", !apply.isEnabled());
        // The content is made three times the scroll view's height so there is room to scroll;
        // requestLayout and idle apply it before the scroll.
        scroll.getChildAt(0).setMinimumHeight(scroll.getHeight() * 3);
        scroll.getChildAt(0).requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Scrolling by the content's full height stops at the bottom, which enables apply.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertTrue("at the end", apply.isEnabled());
        apply.performClick();
        // The record comes back from the server, so the RESULT_OK result is polled.
        waitUntil("the record", () -> shadowOf(agree).getResultCode() == Activity.RESULT_OK);
        Intent result = shadowOf(agree).getResultIntent();
        // Hands the result to the caller as if the agreement screen had returned it.
        shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, result);
        return ((CertAgreeResponse) result.getSerializableExtra("response")).getBody();
    }

    /**
     * 13800000003's certificate, a month before its end, PIN-free signing on: a renewal under a wrong PIN
     * keeps no PIN; renewed under the PIN, which is kept for PIN-free signing; then revoked.
     */
    @Test
    public void aDeviceCertificateIsShownRenewedAndRevoked() throws Exception {
        loginAs("13800000003");
        // One device certificate for ca2, which listed() then returns first.
        ShieldFixture.deviceCert("ca2");
        // PIN-free signing is turned on through the server's API for o2 under PIN before any
        // screen opens.
        assertTrue(hospitalApi().doPinAuthorize(token(), json(Map.of("orgId", "o2", "pin", PIN, "active", "1",
                "authDays", "7", "authContent", "7,8"))).blockingFirst().isSuccess());
        // Serial before renewal, compared later to spot the replacement.
        String firstSn = listed().get(0).getSn();
        // 340 days on puts the certificate a month before its end. The clock stays ahead, so a
        // one-year renewal ends about 340 + 365 = 705 days past the machine's now, above the 700
        // checked below.
        PlatformServer.advanceClock(Duration.ofDays(340));
        Activity certs = start(new Intent(context(), DunCertActivity.class));
        ListView rows = rows(certs, 1);
        rows.getChildAt(0).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("示例云证书服务", ((TextView) details.findViewById(R.id.dialog_cert_details_ca)).getText().toString());
        details.dismiss();

        // Renewal under a wrong PIN is refused.
        renew(rows, "654321");
        waitUntil("the wrong PIN refused", () -> "PIN码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Waiting for the refused renewal's calls to end means a late write of the PIN would show
        // in the null check.
        letCallsEnd();
        assertNull(SPUtil.get(Config.getCertPin(), String.class));
        renew(rows, PIN);
        // A new serial in the server's list marks the renewal done.
        waitUntil("the renewal", () -> !listed().isEmpty() && !firstSn.equals(listed().get(0).getSn()));
        // After a successful renewal the PIN is stored for PIN-free signing.
        waitUntil("the PIN kept", () -> PIN.equals(SPUtil.get(Config.getCertPin(), String.class)));
        Cert renewed = listed().get(0);
        assertTrue("a year from now", Long.parseLong(renewed.getNotAfter()) > System.currentTimeMillis() + Duration.ofDays(700).toMillis());
        // the shield holds the renewed certificate and signs under it
        String p7 = ShieldFixture.shield(cb -> DunService.getInstance().signPkcs7WithUserName(UserDunUtil.getUserName("ca2"), SCCACertAlgType.SM2(), "x", PIN, cb));
        // A non-empty PKCS#7 signature shows the shield signs under the renewed certificate with
        // the PIN.
        assertNotEquals("", p7);
        // The list reloads after renewal, so the rows are fetched again before revoking.
        rows = rows(certs, 1);

        rows.getChildAt(0).findViewById(R.id.adapter_cert_tv_revoked).performClick();
        typePin(PIN);
        waitUntil("the empty list", () -> certs.findViewById(R.id.list_empty).isShown());
        assertTrue("no longer listed as valid", listed().isEmpty());
    }

    /**
     * Opens the term chooser on the first row, takes its first term and types the PIN.
     */
    private static void renew(ListView rows, String pin) {
        rows.getChildAt(0).findViewById(R.id.adapter_cert_tv_update).performClick();
        ListView terms = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv);
        shadowOf(terms).populateItems();
        terms.getChildAt(0).performClick();
        typePin(pin);
    }

    /**
     * The server's certificate list for this device's id, read straight from the API.
     */
    static List<Cert> listed() {
        return hospitalApi()
                .getDunCertList(token(), "1", DeviceUtil.getDeviceID()).blockingFirst().getBody();
    }

    static ListView rows(Activity certs, int n) throws InterruptedException {
        ListView list = certs.findViewById(R.id.cert_list_view);
        // The list has to be visible and hold exactly n rows before the test goes on.
        waitUntil(n + " certificates", () -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == n);
        // populateItems adds the rows as children so that callers can use getChildAt.
        shadowOf(list).populateItems();
        return list;
    }
}
