/*
 * Drives face and fingerprint login end to end in Robolectric against a local platform server that
 * is restarted before each test. Each test first turns a biometric login on through turnOn, which
 * logs in, issues two device certificates, picks the second one, ticks the agreement and types a
 * PIN. The face or fingerprint prompt is then answered, and success is judged by what lands in
 * SPUtil: the stored PIN and the free-login nonce. loggedOutStart then drops only the session
 * token and relaunches past the splash, so the login screen chosen from that stored state can be
 * exercised. Within each test the order matters: turn on, then log in, then turn off.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.entity.BiometricNonce;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.health.mvp.ui.activity.FaceActivity;
import cn.com.torromex.health.mvp.ui.activity.FaceLoginActivity;
import cn.com.torromex.health.mvp.ui.activity.FingerActivity;
import cn.com.torromex.health.mvp.ui.activity.FingerLoginActivity;
import cn.com.torromex.health.mvp.ui.activity.HospitalActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginSmsActivity;
import cn.com.torromex.health.mvp.ui.activity.SignManageActivity;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;
import platform.PlatformServer;

import static cn.com.torromex.health.ShieldFixture.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Turning face and fingerprint login on with a device certificate and the PIN, and logging in with them. */
@RunWith(RobolectricTestRunner.class)
public class BiometricTest extends AppTestBase {

    /** The shield's keys live in the app's storage, which each test starts without: so does the server's record of them. */
    @Before
    public void freshServer() throws Exception {
        // Stopping before starting discards whatever the previous test left on the server,
        // matching the app storage that each test begins without.
        PlatformServer.stop();
        PlatformServer.start(18080);
    }

    /**
     * Turns face login on with the right PIN and checks that the settings hub reports it. From a
     * logged-out start, a failed prompt keeps the user on the login screen and an accepted one
     * goes on to hospital selection.
     */
    @Test
    public void faceLoginTurnedOnShowsOnTheHubAndLogsInFromTheStart() throws Exception {
        // The face screen's view ids are passed in so that turnOn serves both biometric screens;
        // PIN is the fixture's correct PIN, so the server accepts it.
        turnOn(FaceActivity.class, R.id.face_tv_cert, R.id.face_check_proto, R.id.face_tv_submit, PIN);
        // The positive button stands for a recognised face; the neutral button below stands for a
        // failed one.
        answerFacePrompt(DialogInterface.BUTTON_POSITIVE);
        // The nonce is written after a server round trip, so the test waits for it instead of
        // asserting at once.
        waitUntil("the nonce", () -> SPUtil.get(Config.getFreeNonce(), BiometricNonce.class) != null);
        assertEquals(PIN, SPUtil.get(Config.getFacePin(), String.class));

        Activity hub = start(new Intent(context(), SignManageActivity.class));
        assertEquals("已开启", ((TextView) hub.findViewById(R.id.sign_manage_tv_face)).getText().toString());

        // The session token is gone but the nonce and face PIN are kept, and the start screen
        // leads to face login.
        Activity login = loggedOutStart();
        assertTrue(login instanceof FaceLoginActivity);
        ((FaceLoginActivity) login).onFaceLoginClick(null);
        // A failed match shows a failure toast and starts no activity, so the same screen can
        // retry.
        answerFacePrompt(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("人脸失败"));
        assertNull(shadowOf(login).peekNextStartedActivity());
        ((FaceLoginActivity) login).onFaceLoginClick(null);
        answerFacePrompt(DialogInterface.BUTTON_POSITIVE);
        // Login with the stored nonce goes over the network, so only the started activity shows
        // that it finished.
        waitUntil("the hospital choice", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof HospitalActivity);
    }

    /**
     * The same round trip for fingerprint, with a finger enrolled before turnOn; it ends by
     * switching fingerprint login off from a reopened screen.
     */
    @Test
    public void fingerprintLoginTurnedOnThenLogsInFromTheStart() throws Exception {
        enrollFinger();
        turnOn(FingerActivity.class, R.id.finger_tv_cert, R.id.finger_check_proto, R.id.finger_tv_submit, PIN);
        answerFingerprintPrompt();
        waitUntil("the nonce", () -> SPUtil.get(Config.getFreeNonce(), BiometricNonce.class) != null);
        assertEquals(PIN, SPUtil.get(Config.getFingerPin(), String.class));

        Activity login = loggedOutStart();
        assertTrue(login instanceof FingerLoginActivity);
        ((FingerLoginActivity) login).onFingerLoginClick(null);
        answerFingerprintPrompt();
        waitUntil("the hospital choice", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof HospitalActivity);

        // loggedOutStart removed the session token, so a fresh login comes before the settings
        // screen is reopened.
        loginAs("13800000001");
        tapOff(start(new Intent(context(), FingerActivity.class)).findViewById(R.id.finger_auth_switch));
        assertNull(SPUtil.get(Config.getFingerPin(), String.class));
    }

    /**
     * A wrong PIN leaves face login off; the same screen then succeeds with the right PIN, and
     * switching off removes both the face PIN and the nonce.
     */
    @Test
    public void aWrongPinTurnsNothingOnAndTurningOffClears() throws Exception {
        // The test relies on 654321 differing from PIN, so the server refuses it and nothing is
        // stored.
        Activity face = turnOn(FaceActivity.class, R.id.face_tv_cert, R.id.face_check_proto, R.id.face_tv_submit, "654321");
        waitUntil("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SPUtil.get(Config.getFacePin(), String.class));

        // The screen is still open after the refusal, so submitting again reuses the certificate
        // and agreement that turnOn already chose.
        face.findViewById(R.id.face_tv_submit).performClick();
        ShieldFixture.typePin(PIN);
        answerFacePrompt(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the nonce", () -> SPUtil.get(Config.getFreeNonce(), BiometricNonce.class) != null);
        tapOff(start(new Intent(context(), FaceActivity.class)).findViewById(R.id.face_auth_switch));
        assertNull(SPUtil.get(Config.getFacePin(), String.class));
        // The nonce goes with the PIN, so nothing is left for face login to use.
        assertNull(SPUtil.get(Config.getFreeNonce(), BiometricNonce.class));
    }

    /** A nonce the server has since replaced no longer logs in: the app drops face login and goes to SMS login. */
    @Test
    public void aStaleNonceIsRefusedByTheServer() throws Exception {
        loginAs("13800000001");
        Api api = api();
        String token = token();
        BiometricNonce nonce = new BiometricNonce();
        // The nonce is fetched straight from the API and saved as if face login had been turned
        // on, bypassing the screen.
        nonce.setNonce(api.getNonce(token, DeviceUtil.getDeviceID()).blockingFirst().getBody());
        nonce.setPhone("13800000001");
        SPUtil.put(Config.getFreeNonce(), nonce);
        SPUtil.put(Config.getFacePin(), PIN);
        // A second request makes the server issue a new nonce, so the stored one no longer
        // matches.
        api.getNonce(token, DeviceUtil.getDeviceID()).blockingFirst();

        Activity login = loggedOutStart();
        ((FaceLoginActivity) login).onFaceLoginClick(null);
        answerFacePrompt(DialogInterface.BUTTON_POSITIVE);
        // The refusal ends by starting SMS login, so the test waits for that start rather than for
        // the toast.
        waitUntil("the refusal", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("生物识别登录已失效,请重新开启", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginSmsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The face PIN is cleared along with the redirect.
        assertNull(SPUtil.get(Config.getFacePin(), String.class));
    }

    /** Logged in with two device certificates: opens the screen, picks the second, agrees, and submits the PIN on the pad. */
    private static Activity turnOn(Class<? extends Activity> screen, int cert, int agree, int submit, String pin) throws Exception {
        loginAs("13800000001");
        // Two certificates are issued so that the chooser has a second row; index 1 below is that
        // row.
        ShieldFixture.deviceCert("ca1");
        ShieldFixture.deviceCert("ca2");
        Activity a = start(new Intent(context(), screen));
        // The screen loads its certificate and agreement text asynchronously; the certificate
        // view's tag and the private mContent field being set show that both have arrived.
        waitUntil("the certificate and the agreements' text", () -> a.findViewById(cert).getTag() != null
                && ReflectionHelpers.getField(a, "mContent") != null);
        // Checked before any click: the certificate row has to be visible for a choice to be made.
        assertTrue("the certificate is chosen before the login is on", a.findViewById(cert).isShown());
        a.findViewById(cert).performClick();
        ListView certs = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv);
        // getView builds the row at position 1 directly and clicks it, without laying out the
        // dialog's list.
        certs.getAdapter().getView(1, null, certs).performClick();
        // The chosen certificate's shield username is kept as the certificate view's tag.
        assertEquals(((Cert) certs.getAdapter().getItem(1)).getDunUsername(), a.findViewById(cert).getTag());
        ((CheckBox) a.findViewById(agree)).setChecked(true);
        a.findViewById(submit).performClick();
        // The submit click opens the PIN pad; the caller answers the biometric prompt that
        // follows.
        ShieldFixture.typePin(pin);
        return a;
    }

    /** A reopened screen shows the login on; one tap (pressed, then clicked) turns it off. */
    private static void tapOff(Switch on) {
        assertTrue(on.isShown() && on.isChecked());
        // Setting pressed first makes the click look like a finger tap rather than a programmatic
        // toggle.
        on.setPressed(true);
        on.performClick();
    }

    /**
     * Waits for the prompt, clicks the given button, then runs the main looper forward 100 ms so
     * the button's handler and posted work run before the caller checks results.
     */
    private static void answerFacePrompt(int button) throws InterruptedException {
        // The latest alert dialog may be an earlier, dismissed one, so isShowing is checked as
        // well.
        waitUntil("the face prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The app started again after its session ended (the stored token gone), past the splash. */
    private static Activity loggedOutStart() throws Exception {
        // Only the token is removed; the biometric PIN and nonce stay, and they decide which login
        // screen comes after the splash.
        SPUtil.remove("AUTHORIZATION");
        Activity splash = launch();
        // 1600 ms of main-looper time is let pass so the splash can start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return next(splash);
    }
}
