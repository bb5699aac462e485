/*
 * Robolectric tests of the login screens against the test server. They cover the SMS flow from the
 * launcher through the privacy dialog, the SMS error messages and code expiry, and the password
 * flow's checks and links. They also cover the server picker hidden behind repeated taps on the
 * header. requestCode, type, next and waitUntil come from the shared base class, and advanceClock
 * moves the test server's clock so a sent code can expire without real waiting. The server picker
 * test changes the global domain and restores it in finally, so later tests keep talking to the
 * default server.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.mvp.ui.activity.ActivateActivity;
import cn.com.torromex.health.mvp.ui.activity.ForgetPwdActivity;
import cn.com.torromex.health.mvp.ui.activity.HospitalActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginSmsActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;
import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS login, password login and the hidden server picker. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void smsLoginFromTheLauncherOpensTheHospitalChoice() throws Exception {
        Activity splash = launch();
        // The launcher waits before moving on; idling the main looper for 1.5 seconds runs that
        // delay so the login screen has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity login = next(splash);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue("first use shows the privacy dialog", privacy.isShowing());
        // Confirming the privacy dialog records that first use is over, which the next assertion
        // reads back from the settings.
        privacy.findViewById(R.id.dialog_tv_comfirm).performClick();
        assertFalse(SPUtil.get("IS_FIRST", Boolean.class));

        type(login, R.id.sms_et_phone, "13800000001");
        String code = requestCode(login, R.id.sms_tv_code, "13800000001");
        type(login, R.id.sms_et_code, code);
        ((CheckBox) login.findViewById(R.id.sms_check_proto)).setChecked(true);
        login.findViewById(R.id.sms_tv_login).performClick();
        // Login is asynchronous, so the test polls until some screen has been started; for this
        // user that screen is the hospital choice.
        waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof HospitalActivity);
    }

    @Test
    public void smsLoginMessagesAndOriginOneGoesStraightToMain() throws Exception {
        // Marking first use as done keeps the privacy dialog from opening over the screen.
        SPUtil.put("IS_FIRST", false);
        Activity login = start(new Intent(context(), LoginSmsActivity.class));
        // Without a phone number the code button only shows a toast, and no captcha dialog opens.
        login.findViewById(R.id.sms_tv_code).performClick();
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
        assertNull("no captcha without a phone", ShadowDialog.getLatestDialog());

        String phone = "13800000003";
        type(login, R.id.sms_et_phone, phone);
        String code = requestCode(login, R.id.sms_tv_code, phone);
        ((CheckBox) login.findViewById(R.id.sms_check_proto)).setChecked(true);
        // The wrong code only has to differ from the real one: if the real code happens to be all
        // zeros, all ones are used instead.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // Each pair is a code to type and the toast the server's answer should show: first a wrong
        // code, then the right code after it has expired.
        for (String[] c : new String[][]{{wrong, "验证码错误"}, {code, "验证码已失效,请重新获取"}}) {
            type(login, R.id.sms_et_code, c[0]);
            if (c[0].equals(code)) {
                // Moving the test server's clock six minutes ahead makes the right code expire
                // before it is sent.
                PlatformServer.advanceClock(Duration.ofMinutes(6));
            }
            login.findViewById(R.id.sms_tv_login).performClick();
            waitUntil(c[1], () -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // Neither failed attempt starts another screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // Idling 61 seconds lets the resend countdown finish, so the code button works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        code = requestCode(login, R.id.sms_tv_code, phone);
        type(login, R.id.sms_et_code, code);
        login.findViewById(R.id.sms_tv_login).performClick();
        // For this user a successful login finishes the screen and starts the main screen
        // directly.
        waitUntil("the main screen", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A non-empty token is now stored for the session.
        assertTrue(token().length() > 0);
    }

    /** The password goes out SM4-encrypted with the key and IV of the settings, which the server holds too. */
    @Test
    public void passwordLoginLinksChecksAndTheServersAnswer() throws Exception {
        SPUtil.put("IS_FIRST", false);
        Activity sms = start(new Intent(context(), LoginSmsActivity.class));
        sms.findViewById(R.id.sms_tv_pwd).performClick();
        Activity login = next(sms);
        assertTrue(login instanceof LoginActivity);
        // Each pair is a link's view id and the activity class it must start.
        Object[][] links = {{R.id.login_tv_sms, LoginSmsActivity.class}, {R.id.login_tv_activate, ActivateActivity.class},
                {R.id.login_tv_forgetpwd, ForgetPwdActivity.class}};
        for (Object[] link : links) {
            login.findViewById((Integer) link[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // its own link's start.
            assertEquals(((Class<?>) link[1]).getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }

        // The login button checks the account, then the password, then the agreement, and shows a
        // toast for the first one that fails; each fix below moves on to the next message.
        login.findViewById(R.id.login_tv_login).performClick();
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_account, "13800000001");
        login.findViewById(R.id.login_tv_login).performClick();
        assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_pwd, "Abc12345");
        login.findViewById(R.id.login_tv_login).performClick();
        assertEquals("请同意用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.login_check_proto)).setChecked(true);
        login.findViewById(R.id.login_tv_login).performClick();
        // The wrong password reaches the server, whose refusal is shown as a toast and starts
        // nothing.
        waitUntil("the server's refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.login_et_pwd, "Abc123456");
        login.findViewById(R.id.login_tv_login).performClick();
        waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof HospitalActivity);
    }

    /** Picks the "QA" entry (never the fixed IP address) on both login screens. */
    @Test
    public void fiveTapsOnTheHeaderOpenTheServerPicker() throws Exception {
        SPUtil.put("IS_FIRST", false);
        String home = Config.DOMAIN;
        try {
            // The two screens list a different address in the picker's QA row, so each call
            // expects its own address.
            pickQa(start(new Intent(context(), LoginSmsActivity.class)), R.id.sms_header_root, "http://test-api.example:9681/");
            pickQa(start(new Intent(context(), LoginActivity.class)), R.id.header_root, "http://qa-server.example:9681/");
        } finally {
            // Restores the global domain and the Retrofit base URL even when an assertion above
            // has failed.
            Config.DOMAIN = home;
            RetrofitUtils.changeDomain(home);
        }
    }

    private static void pickQa(Activity login, int header, String qa) {
        // The dialog shown before the taps is kept, so the check below can tell that a new one
        // opened.
        Dialog before = ShadowDialog.getLatestDialog();
        // MultiClickDetector(5) opens it on the tap after the fifth
        for (int i = 0; i < 6; i++) {
            login.findViewById(header).performClick();
        }
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker != before && picker.isShowing());
        ListView list = picker.findViewById(R.id.dialog_server_lv);
        shadowOf(list).populateItems();
        // The picker lists four servers, and row 1 is the QA entry.
        assertEquals(4, list.getChildCount());
        list.getChildAt(1).performClick();
        assertFalse(picker.isShowing());
        assertEquals(qa, Config.DOMAIN);
        // Choosing a row sets the config domain and also makes Retrofit use it as its base URL.
        assertEquals(qa, RetrofitUtils.getRetrofit().baseUrl().toString());
    }
}
