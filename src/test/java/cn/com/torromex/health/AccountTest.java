/*
 * Drives the registration, account activation and password reset screens under Robolectric against
 * the local platform server, typing into fields and clicking as a user would. Each flow gets its
 * SMS code through requestCode, which taps the screen's code button and solves the slider captcha,
 * then submits and waits for the screen to finish. Afterwards serverTakes asks the server, through
 * the app's own Api, whether it now accepts the new password, so each test checks the server's
 * stored state and not only the toasts.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.torromex.health.mvp.ui.activity.ActivateActivity;
import cn.com.torromex.health.mvp.ui.activity.ForgetPwdActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginSmsActivity;
import cn.com.torromex.health.mvp.ui.activity.RealNameActivity;
import cn.com.torromex.health.mvp.ui.activity.RegistActivity;
import cn.com.torromex.util.SPUtil;
import com.quatetix.engine.sm.SM4Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register, activate and reset the password, each after the captcha and an SMS code.
 * The new password is checked on the server (the app cannot send one: its SM4 key is empty).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /** Nothing in the app opens RegistActivity; it is started as the manifest allows. */
    @Test
    public void registerANewPhoneThenTheServerTakesItsPassword() throws Exception {
        Activity regist = start(new Intent(context(), RegistActivity.class));
        type(regist, R.id.login_et_phone, "13800000001");
        regist.findViewById(R.id.login_tv_code).performClick();
        // Drags the captcha piece to its exact place so the code request reaches the server, which
        // refuses this number with an "already registered" toast.
        dragPuzzle(0);
        waitUntil("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        String phone = "13900000009";
        type(regist, R.id.login_et_phone, phone);
        type(regist, R.id.login_et_code, requestCode(regist, R.id.login_tv_code, phone));
        type(regist, R.id.regist_et_pwd, "New123456");
        // The repeat differs from the password in its last character, so the screen refuses with a
        // "passwords differ" toast, read right after the click with no wait.
        type(regist, R.id.regist_et_repwd, "New12345");
        regist.findViewById(R.id.regist_tv_regist).performClick();
        assertEquals("密码不一样", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.regist_et_repwd, "New123456");
        ((CheckBox) regist.findViewById(R.id.regist_check_proto)).setChecked(true);
        // The agreement box is ticked before this second submit. The screen then finishes, asks
        // for the real-name screen next and stores a login token.
        regist.findViewById(R.id.regist_tv_regist).performClick();
        waitUntil("the real-name screen", regist::isFinishing);
        assertEquals(RealNameActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        assertTrue(token().length() > 0);
        assertTrue(serverTakes(phone, "New123456"));
    }

    @Test
    public void activateFromSmsLoginWithTheReservedIdCard() throws Exception {
        SPUtil.put("IS_FIRST", false);
        Activity sms = start(new Intent(context(), LoginSmsActivity.class));
        sms.findViewById(R.id.sms_tv_activate).performClick();
        Activity activate = next(sms);
        assertTrue(activate instanceof ActivateActivity);
        String phone = "13800000004";
        type(activate, R.id.activate_et_phone, phone);
        type(activate, R.id.activate_et_code, requestCode(activate, R.id.activate_tv_code, phone));
        // The server refuses this ID number as not matching the one on record, so the screen stays
        // open and the password is not taken.
        type(activate, R.id.activate_et_idcardno, "110101199002025678");
        type(activate, R.id.activate_et_pwd, "New123456");
        type(activate, R.id.activate_et_repwd, "New123456");
        ((CheckBox) activate.findViewById(R.id.activate_check_proto)).setChecked(true);
        activate.findViewById(R.id.activate_tv_submit).performClick();
        waitUntil("the refusal", () -> "身份证号与预留信息不符".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activate.isFinishing());
        assertFalse(serverTakes(phone, "New123456"));

        // The server accepts this ID number ending in X, so the screen finishes with a success
        // toast and the password now logs in.
        type(activate, R.id.activate_et_idcardno, "11010119900202567X");
        activate.findViewById(R.id.activate_tv_submit).performClick();
        waitUntil("the activation", activate::isFinishing);
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        assertTrue(serverTakes(phone, "New123456"));
    }

    @Test
    public void forgottenPasswordFromPasswordLoginResetsIt() throws Exception {
        SPUtil.put("IS_FIRST", false);
        Activity sms = start(new Intent(context(), LoginSmsActivity.class));
        // The reset screen is reached through the password login screen, with next following each
        // screen's latest start request.
        sms.findViewById(R.id.sms_tv_pwd).performClick();
        Activity login = next(sms);
        login.findViewById(R.id.login_tv_forgetpwd).performClick();
        Activity forget = next(login);
        assertTrue(forget instanceof ForgetPwdActivity);
        String phone = "13800000002";
        type(forget, R.id.login_et_phone, phone);
        type(forget, R.id.login_et_code, requestCode(forget, R.id.login_tv_code, phone));
        type(forget, R.id.forget_et_pwd, "New123456");
        type(forget, R.id.forget_et_repwd, "New123456");
        forget.findViewById(R.id.forget_tv_submit).performClick();
        waitUntil("the reset", forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(serverTakes(phone, "New123456"));
        // A different password is refused, so the server takes only the one just set.
        assertFalse(serverTakes(phone, "Abc123456"));
    }

    /** Whether the server's password login accepts this password as typed. */
    private static boolean serverTakes(String phone, String password) {
        // Sends the password through the Api's doLogin with the USER_NAME type, after
        // SM4Utils.encryptData_CBC, and blocks for the server's answer.
        return api().doLogin(phone, new SM4Utils().encryptData_CBC(password), "USER_NAME").blockingFirst().isSuccess();
    }
}
