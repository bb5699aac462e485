/*
 * Tests cloud certificates, whose keys stay on the server, through the list, apply and revoke
 * screens, and checks each outcome against the server's certificate list. Certificates are issued
 * through CloudFixture, sometimes with the server clock moved so they fall inside or outside the
 * renewal window. Screens load their lists asynchronously, so row waits for the expected count
 * before building the first row, and pick with has finds a dialog row by its visible text. Clock
 * moves are undone within the same test, either by CloudFixture or by a finally block.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.http.response.CertAgreeResponse;
import cn.com.torromex.health.mvp.ui.activity.CertActivity;
import cn.com.torromex.health.mvp.ui.activity.CertApplyActivity;
import cn.com.torromex.health.mvp.ui.activity.CloudCertActivity;
import cn.com.torromex.health.mvp.ui.activity.CloudCertApplyActivity;
import cn.com.torromex.util.SPUtil;
import platform.CloudCertHandler;
import platform.PlatformServer;

import static cn.com.torromex.health.ShieldFixture.PIN;
import static cn.com.torromex.health.ShieldFixture.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud certificates kept and issued by the server's CA. */
@RunWith(RobolectricTestRunner.class)
public class CloudCertTest extends AppTestBase {
    /**
     * Toast shown when renewal is asked for while the certificate is still in force; tests compare
     * it exactly.
     */
    private static final String IN_FORCE = "当前证书在有效期内,请到期前一个月在更新!";

    /** 王芳 (o2): her certificate 25 days before its end, in the app list: details, renewed for a year; revoked in CertActivity. */
    @Test
    public void aCloudCertificateIsShownRenewedAndRevoked() throws Exception {
        loginAs("13800000003");
        // Issued 340 days ago for a year, so it ends in 365 - 340 = 25 days, inside the renewal
        // window.
        CloudFixture.cloudCert("ca2", 340);
        Activity cloud = start(new Intent(context(), CloudCertActivity.class));
        View row = row(cloud, 1);
        assertEquals("王芳", text(row, R.id.adapter_cert_tv_name));
        assertEquals("云证书", text(row, R.id.adapter_cert_tv_type));
        row.performClick();
        // The row click opens the details dialog, which shows the issuing CA's name.
        assertEquals("示例云证书服务", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_cert_details_ca));
        // Validity text before renewal, compared below to spot the renewed row.
        String before = text(row, R.id.adapter_cert_tv_volid);

        row.findViewById(R.id.adapter_cert_tv_update).performClick();
        pick("1年");
        // The list reloads after renewal, so firstRow is read afresh on each poll.
        waitUntil("the renewed certificate", () -> !before.equals(text(firstRow(cloud), R.id.adapter_cert_tv_volid)));
        // Asking again on the now year-long certificate gets IN_FORCE.
        row(cloud, 1).findViewById(R.id.adapter_cert_tv_update).performClick();
        assertEquals("renewed for a year: out of the renewal window", IN_FORCE, ShadowToast.getTextOfLatestToast());

        Activity medical = start(new Intent(context(), CertActivity.class));
        // Revoked from CertActivity, and the cloud list empties too, since both screens show the
        // same server record.
        row(medical, 1).findViewById(R.id.adapter_cert_tv_revoked).performClick();
        typePin(PIN);
        waitUntil("the revoked certificate gone", () -> ((ListView) medical.findViewById(R.id.cert_list_view)).getAdapter().getCount() == 0);
        assertTrue(cloudList().isEmpty());
    }

    /** 张明 (o1): the list's states (in force: no renewal; expired: renewal offered), and a wrong PIN revokes nothing. */
    @Test
    public void theListShowsValidAndExpiredStatesAndAWrongPinRevokesNothing() throws Exception {
        loginAs("13800000001");
        // Issued today, so a full year remains and renewal is refused.
        CloudFixture.cloudCert("ca1");
        Activity cloud = start(new Intent(context(), CloudCertActivity.class));
        row(cloud, 1).findViewById(R.id.adapter_cert_tv_update).performClick();
        assertEquals(IN_FORCE, ShadowToast.getTextOfLatestToast());

        row(cloud, 1).findViewById(R.id.adapter_cert_tv_revoked).performClick();
        // The server refuses the wrong PIN and the certificate stays.
        typePin("654321");
        waitUntil("the refusal", () -> "PIN码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cloudList().size());

        // 366 days takes the one-year certificate past its end; the finally block winds the clock
        // back whether or not the assertions pass.
        PlatformServer.advanceClock(Duration.ofDays(366));
        try {
            Activity later = start(new Intent(context(), CloudCertActivity.class));
            // The server reports expiry as the string true.
            assertEquals("true", cloudList().get(0).getExpired());
            row(later, 1).findViewById(R.id.adapter_cert_tv_update).performClick();
            // An expired certificate gets the term chooser instead of the IN_FORCE toast.
            assertEquals("请选择证书有效期", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_list_title));
        } finally {
            PlatformServer.advanceClock(Duration.ofDays(-366));
        }
    }

    /** 张明 in o1 (agree prompt on): CA and term, the agreement, the certificate issued and the confirmation linked to it. */
    @Test
    public void aCloudCertificateIsAppliedForWithTheAgreement() throws Exception {
        loginAs("13800000001");
        Activity apply = start(new Intent(context(), CloudCertApplyActivity.class));
        // The CA list arrives from the server, so the field is clicked on each poll until the
        // click opens a dialog that holds a list.
        waitUntil("the CAs", () -> {
            apply.findViewById(R.id.apply_cloud_cert_tv_ca).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv) != null;
        });
        pick("示例云证书服务");
        apply.findViewById(R.id.apply_cloud_cert_tv_volid).performClick();
        pick("1年");
        apply.findViewById(R.id.apply_cloud_cert_next).performClick();

        // Next starts the agreement screen for a result; the test runs that screen itself and
        // hands its result back.
        ShadowActivity.IntentForResult request = shadowOf(apply).getNextStartedActivityForResult();
        Activity agree = start(request.intent);
        View applyButton = agree.findViewById(R.id.cert_agree_apply);
        // Idling lets the agreement screen finish loading before the scroll is faked.
        shadowOf(Looper.getMainLooper()).idle();
        // read to the end: the scroll view reports its position
        ReflectionHelpers.callInstanceMethod(View.class, agree.findViewById(R.id.cert_agree_dsv), "onScrollChanged",
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 100_000),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        // Apply is enabled only once the scroll reports the end.
        waitUntil("the agreement read", applyButton::isEnabled);
        applyButton.performClick();
        waitUntil("the confirmation", agree::isFinishing);
        Intent result = shadowOf(agree).getResultIntent();
        // Record id of the accepted agreement, expected later on the issued certificate.
        String recordId = ((CertAgreeResponse) result.getSerializableExtra("response")).getBody().getCloudRecordId();
        // Delivering the result lets the apply screen go on to its state screen.
        shadowOf(apply).receiveResult(request.intent, shadowOf(agree).getResultCode(), result);

        Activity state = next(apply);
        waitUntil("the certificate issued", () -> "恭喜您，证书申请成功！".equals(text(state.findViewById(android.R.id.content), R.id.state_tv_state)));
        // orElseThrow fails the test if no certificate from the chosen CA was issued.
        Cert issued = cloudList().stream().filter(c -> "示例云证书服务".equals(c.getCaName())).findFirst().orElseThrow(AssertionError::new);
        // The server links the agreement to the certificate by serial number, which may come after
        // issuance, so this is polled.
        waitUntil("the confirmation linked", () -> recordId.equals(CloudCertHandler.agreementOf(issued.getSn())));
    }

    /** 李华 has not passed real-name verification: CertApplyActivity's application ends with the server's reason. */
    @Test
    public void anApplicationTheServerRefusesShowsItsReason() throws Exception {
        loginAs("13800000002");
        Activity apply = start(new Intent(context(), CertApplyActivity.class));
        waitUntil("the CAs", () -> {
            apply.findViewById(R.id.apply_cert_tv_ca).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv) != null;
        });
        pick("示例数字认证中心");
        apply.findViewById(R.id.apply_cert_tv_volid).performClick();
        pick("1年");
        apply.findViewById(R.id.apply_cert_check_proto).performClick();
        apply.findViewById(R.id.apply_cert_next).performClick();
        Activity state = next(apply);
        // The state screen shows failure while the toast carries the server's reason.
        waitUntil("the refusal", () -> "证书申请失败！".equals(text(state.findViewById(android.R.id.content), R.id.state_tv_state)));
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
    }

    /** The list's rows once it has this many. */
    private static View row(Activity screen, int count) throws InterruptedException {
        ListView list = screen.findViewById(R.id.cert_list_view);
        // Waiting for an exact count, not just a non-empty list, keeps an earlier list from
        // passing.
        waitUntil("the certificates", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return firstRow(screen);
    }

    private static View firstRow(Activity screen) {
        ListView list = screen.findViewById(R.id.cert_list_view);
        // populateItems makes the adapter's rows children of the list, so getChildAt(0) returns a
        // row.
        shadowOf(list).populateItems();
        return list.getChildAt(0);
    }

    /** Taps the row showing this text in the list dialog open last. */
    private static void pick(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_list_lv);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has((ViewGroup) list.getChildAt(i), label)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // No row matched, so the test fails and names the label it wanted.
        throw new AssertionError("no row " + label);
    }

    /**
     * Depth-first search of the row's views for a TextView whose text equals label exactly.
     */
    private static boolean has(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // && binds tighter than ||, so a TextView matches on its text and any ViewGroup is
            // searched recursively.
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())
                    || v instanceof ViewGroup && has((ViewGroup) v, label)) {
                return true;
            }
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<Cert> cloudList() {
        // The user's cloud certificates read from the server, for the organisation stored under
        // USERORG.
        return hospitalApi().getCertListByAppId(token(),
                "1", SPUtil.get("USERORG", cn.com.torromex.health.http.response.UserOrgResponse.UserOrg.class).getId(), "").blockingFirst().getBody();
    }
}
