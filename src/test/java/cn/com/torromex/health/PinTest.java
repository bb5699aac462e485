/*
 * Drives the PIN screens under Robolectric as a logged-in user, then checks the result at both
 * ends: the hospital server through its check-PIN call, and the shield SDK through a PIN check on
 * the ca1 key. changePin walks from the PIN hub to the change form and submits it. serverPin and
 * shieldPin each report whether a given PIN is accepted, so a test can assert that the new PIN
 * works and the old one fails. The screens answer asynchronously, so each test waits with
 * waitUntil for a screen or server state before it asserts.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.mvp.ui.activity.PinActivity;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.util.SPUtil;

import com.quatetix.engine.sm.SM4Utils;

import platform.PlatformServer;

import static cn.com.torromex.health.ShieldFixture.PIN;
import static cn.com.torromex.health.ShieldFixture.shield;
import static cn.com.torromex.health.ShieldFixture.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN hub, changing the PIN, resetting a forgotten one, PIN-free signing. */
@RunWith(RobolectricTestRunner.class)
public class PinTest extends AppTestBase {

    /** A new PIN of six digits fills its half of the block with F: a PIN offset of six digits. */
    @Test
    public void aPinOffsetIsMadeForASixDigitPin() throws Exception {
        // The offset must come out as twelve characters made of six pairs, each a 0 followed by
        // one digit. For example "010203040506" matches, while a longer or shorter result, or any
        // pair not starting with 0, fails.
        assertTrue(SM4Utils.genPinoffset(new byte[16], "246810", PIN).matches("(0[0-9]){6}"));
    }

    /** 13800000001 in o1 (mobile certificates on) with a device certificate. */
    @Test
    public void thePinIsChangedOnTheServerAndInTheShield() throws Exception {
        loginAs("13800000001");
        // The device certificate goes under ca1 because shieldPin checks the PIN of the ca1 user,
        // so the change must reach that key.
        ShieldFixture.deviceCert("ca1");
        Activity change = changePin(PIN, "246810");
        // The change screen finishing is taken as the signal that both the server step and the
        // shield step are done.
        waitUntil("the change", change::isFinishing);
        assertTrue(serverPin("246810").isSuccess());
        assertEquals("true", shieldPin("246810"));
        assertEquals("the old one opens the key no more", "false", shieldPin(PIN));
    }

    /** The shield's key is under another PIN than the server's: the shield step fails and the server PIN is set back. */
    @Test
    public void aFailedShieldStepSetsTheServerPinBack() throws Exception {
        loginAs("13800000001");
        ShieldFixture.deviceCert("ca1");
        Map<String, String> body = new HashMap<>();
        body.put("orgId", "o1");
        body.put("pin", "111111");
        body.put("oldPin", PIN);
        // Sets the server PIN to 111111 directly through the API while the shield key stays under
        // PIN, so the two disagree before the app attempts its own change.
        assertTrue(hospitalApi().doChangeCertPin(token(), json(body)).blockingFirst().isSuccess());

        // Counts the changePin calls served so far, so the wait below can require exactly two
        // more.
        int before = PlatformServer.served("api/cert/changePin");
        Activity change = changePin("111111", "222222");
        // the app's change, then its change back
        waitUntil("the PIN set back", () -> PlatformServer.served("api/cert/changePin") == before + 2);
        // The server is back at 111111, which shows the second call undid the first.
        assertTrue(serverPin("111111").isSuccess());
        // The screen staying open and 222222 being refused show that the change failed as a whole.
        assertFalse(change.isFinishing());
        assertEquals("PIN码错误", serverPin("222222").getResult_msg());
        // The shield key is still under the original PIN because its step never succeeded.
        assertEquals("true", shieldPin(PIN));
    }

    /** Captcha, SMS code, new PIN; the one device certificate is reissued under it (new key, same end). */
    @Test
    public void aForgottenPinIsResetAndTheDeviceCertificateReissued() throws Exception {
        loginAs("13800000001");
        ShieldFixture.deviceCert("ca1");
        // Keeps the first listed certificate so its serial, end date and public key can be
        // compared with the reissued one.
        Cert before = DunCertTest.listed().get(0);
        Activity hub = start(new Intent(context(), PinActivity.class));
        hub.findViewById(R.id.pin_ll_reset).performClick();
        Activity reset = next(hub);
        String code = requestCode(reset, R.id.reset_tv_code, "13800000001");
        type(reset, R.id.reset_et_code, code);
        reset.findViewById(R.id.reset_tv_submit).performClick();
        // The new PIN form is only shown once the code has been accepted, so typing before this
        // would go to hidden fields.
        waitUntil("the new PIN form", () -> reset.findViewById(R.id.reset_new_root).isShown());
        type(reset, R.id.reset_et_new_pin, "135790");
        type(reset, R.id.reset_et_re_pin, "135790");
        reset.findViewById(R.id.reset_tv_new_submit).performClick();
        // Confirms the dialog that follows the new PIN, then accepts the agreement that lets the
        // reissue start.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_comfirm).performClick();
        DunCertTest.agree(reset);
        waitUntil("the reissue", reset::isFinishing);

        assertTrue(serverPin("135790").isSuccess());
        assertEquals("true", shieldPin("135790"));
        Cert after = DunCertTest.listed().get(0);
        // The reissue gives a new serial and a new key pair but keeps the old end date.
        assertNotEquals(before.getSn(), after.getSn());
        assertEquals(before.getNotAfter(), after.getNotAfter());
        assertNotEquals("a new key", key(before), key(after));
    }

    /** 13800000003 in o2 (PIN-free set here, not by scanning): on for a week, the PIN kept; off, the PIN cleared. */
    @Test
    public void pinFreeSigningIsTurnedOnAndOff() throws Exception {
        // This account belongs to o2, where PIN-free signing is switched on from this screen.
        loginAs("13800000003");
        Activity hub = start(new Intent(context(), PinActivity.class));
        hub.findViewById(R.id.pin_ll_free).performClick();
        Activity free = next(hub);
        TextView status = free.findViewById(R.id.free_pin_tv_status);
        // The status label reads the turn-on text once the screen has loaded the current state,
        // which here is off.
        waitUntil("the status", () -> "确认开启".equals(status.getText().toString()));
        ((CheckBox) free.findViewById(R.id.pin_free_check_proto)).setChecked(true);
        free.findViewById(R.id.free_pin_ll_time).performClick();
        ListView terms = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv);
        shadowOf(terms).populateItems();
        // Index 2 in the period list is the third term, which the time label then shows as a week.
        terms.getChildAt(2).performClick();
        assertEquals("一周", ((TextView) free.findViewById(R.id.free_pin_tv_time)).getText().toString());
        // Taps the status repeatedly until a PIN pad appears, because a tap only reaches the pad
        // once the agreements have loaded.
        waitUntil("the agreements", () -> {
            status.performClick();
            return ShieldFixture.pinPad() != null;
        });
        typePin(PIN);
        waitUntil("PIN-free on", () -> "关闭免密".equals(status.getText().toString()));
        // While PIN-free is on, the PIN is stored in SPUtil under the key from
        // Config.getCertPin().
        assertEquals(PIN, SPUtil.get(Config.getCertPin(), String.class));
        Activity hubAgain = start(new Intent(context(), PinActivity.class));
        TextView until = hubAgain.findViewById(R.id.pin_tv_time);
        waitUntil("the end date", () -> until.getText().length() > 0);
        // The end date is now plus 7 × 86_400_000 ms (one week), formatted yyyy-MM-dd. For
        // example, a run during one day expects the date seven days later.
        assertEquals(cn.com.torromex.util.TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis() + 7 * 86_400_000L), until.getText().toString());

        // The PIN-free screen is still open, so tapping its status again and entering the PIN
        // turns the feature off.
        status.performClick();
        typePin(PIN);
        waitUntil("PIN-free off", () -> "确认开启".equals(status.getText().toString()));
        // Turning PIN-free off removes the stored PIN.
        assertNull(SPUtil.get(Config.getCertPin(), String.class));
    }

    private static Object key(Cert cert) throws Exception {
        // Decodes the Base64 DER certificate with BouncyCastle and returns its
        // SubjectPublicKeyInfo, so two certificates compare equal only when they carry the same
        // public key.
        return new org.bouncycastle.cert.X509CertificateHolder(java.util.Base64.getDecoder().decode(cert.getCert())).getSubjectPublicKeyInfo();
    }

    /**
     * Returns the change screen without waiting, so each caller decides what counts as done: the
     * screen finishing, or the server being called twice.
     */
    private static Activity changePin(String old, String pin) throws Exception {
        Activity hub = start(new Intent(context(), PinActivity.class));
        hub.findViewById(R.id.pin_ll_change).performClick();
        Activity change = next(hub);
        type(change, R.id.change_et_old_pwd, old);
        type(change, R.id.change_et_new_pwd, pin);
        type(change, R.id.change_et_re_pwd, pin);
        change.findViewById(R.id.change_tv_submit).performClick();
        return change;
    }

    private static String shieldPin(String pin) {
        // Returns the shield callback's answer as text; the tests expect "true" when the ca1 key
        // opens with the given PIN and "false" when it does not.
        return shield(cb -> DunService.getInstance().pinCheckWithUsername(UserDunUtil.getUserName("ca1"), SCCACertAlgType.SM2(), pin, cb));
    }

    /**
     * Checks the PIN for org o1 on the server and blocks for the first response, so the result is
     * ready as soon as the call returns.
     */
    private static BaseResponse serverPin(String pin) {
        Map<String, String> body = new HashMap<>();
        body.put("orgId", "o1");
        body.put("pin", pin);
        return hospitalApi().doCheckPin(token(), json(body)).blockingFirst();
    }



}
