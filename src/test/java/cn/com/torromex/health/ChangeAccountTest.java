/*
 * Exercises the account-and-security screens: changing the phone number in two stages (prove the
 * old number by SMS, then verify the new one) and changing the password. Each change is driven
 * through the UI and then confirmed against the server's API. A successful change finishes the
 * screen and starts LoginActivity, after which the tests log in or send codes directly to show
 * that the server's state moved. changePhone and changePwd share the way in: log in, open
 * AccountActivity, tap the matching row and take the screen it started.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.health.mvp.ui.activity.AccountActivity;
import cn.com.torromex.health.mvp.ui.activity.ChangePhoneActivity;
import cn.com.torromex.health.mvp.ui.activity.ChangePwdActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginActivity;
import cn.com.torromex.health.mvp.ui.activity.LogoutActivity;
import com.quatetix.engine.sm.SM4Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and security, changing the phone number and the password. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountTest extends AppTestBase {

    @Test
    public void accountAndSecurityOpensItsThreeScreens() throws Exception {
        loginAs("13800000001");
        Activity account = start(new Intent(context(), AccountActivity.class));
        // rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.personal_info_phone_root, R.id.personal_info_changepwd_root, R.id.personal_info_logout_root};
        Class<?>[] screens = {ChangePhoneActivity.class, ChangePwdActivity.class, LogoutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the screen that
            // its own click started.
            assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void changeThePhoneNumberThenTheNewOneLogsIn() throws Exception {
        // 13800000003 is used by no other test in this file, which matters because it is
        // unregistered after the change.
        String old = "13800000003", phone = "13900000033";
        Activity change = changePhone(old);
        // The prompt masks the middle of the old number: 13800000003 shows as 138, four asterisks,
        // then 0003.
        assertEquals("请输入138****0003收到的短信验证码", text(change, R.id.change_tv_phone));
        // The code is requested with the screen's own button and typed back; this is the proof of
        // the old number.
        type(change, R.id.change_et_code, requestCode(change, R.id.change_tv_code, old));
        change.findViewById(R.id.change_tv_submit).performClick();
        View newPanel = change.findViewById(R.id.change_new_root);
        // The new number's panel appears only after the old number is verified.
        waitUntil("the new number's panel", newPanel::isShown);
        type(change, R.id.change_et_new_phone, phone);
        type(change, R.id.change_et_new_code, requestCode(change, R.id.change_tv_new_code, phone));
        change.findViewById(R.id.change_tv_new_submit).performClick();
        waitUntil("the change", change::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

        loginAs(phone);
        // The old number is no longer registered, so a code request for it fails even with a
        // passed captcha.
        BaseResponse oldNumber = api().doSendCode(old, 3, passCaptcha()).blockingFirst();
        assertFalse(oldNumber.isSuccess());
        assertEquals("该手机号未注册", oldNumber.getResult_msg());
    }

    @Test
    public void aWrongCodeOrATakenNumberIsRefused() throws Exception {
        String old = "13800000001";
        Activity change = changePhone(old);
        String code = requestCode(change, R.id.change_tv_code, old);
        // Picks a code that differs from the real one: 000000, or 111111 if 000000 is the real
        // code.
        type(change, R.id.change_et_code, "000000".equals(code) ? "111111" : "000000");
        change.findViewById(R.id.change_tv_submit).performClick();
        waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.findViewById(R.id.change_new_root).isShown());
        // The server refuses the second stage by itself while the old number is unverified, so the
        // rule is not only in the UI.
        assertEquals("请先验证原手机号", api().doChangePhone(token(), "13900000011", "123456").blockingFirst().getResult_msg());

        type(change, R.id.change_et_code, code);
        change.findViewById(R.id.change_tv_submit).performClick();
        waitUntil("the new number's panel", () -> change.findViewById(R.id.change_new_root).isShown());
        type(change, R.id.change_et_new_phone, "13800000002");
        change.findViewById(R.id.change_tv_new_code).performClick();
        // The captcha passes, and the code request is then refused because 13800000002 already has
        // an account.
        dragPuzzle(0);
        waitUntil("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // With the number emptied, submit is refused on the screen itself, so the toast is read
        // without waiting.
        type(change, R.id.change_et_new_phone, "");
        change.findViewById(R.id.change_tv_new_submit).performClick();
        assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeThePasswordThenLogIn() throws Exception {
        Activity pwd = changePwd("13800000002");
        type(pwd, R.id.change_et_old_pwd, "Abc123456");
        type(pwd, R.id.change_et_new_pwd, "New123456");
        pwd.findViewById(R.id.change_tv_submit).performClick();
        waitUntil("the change", pwd::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
        // Both passwords are tried to show the change replaced the old one rather than adding a
        // second.
        assertTrue(serverTakes("13800000002", "New123456"));
        assertFalse(serverTakes("13800000002", "Abc123456"));
    }

    /** 6 to 12 characters on the screen; the server checks the old password. */
    @Test
    public void aShortOrLongNewPasswordOrAWrongOldOneIsRefused() throws Exception {
        Activity pwd = changePwd("13800000001");
        type(pwd, R.id.change_et_old_pwd, "Abc123456");
        // 5 and 13 characters, one either side of the 6 to 12 range.
        for (String bad : new String[]{"Abc12", "Abc1234567890"}) {
            type(pwd, R.id.change_et_new_pwd, bad);
            pwd.findViewById(R.id.change_tv_submit).performClick();
            // The length check runs before any request, so the toast is already there.
            assertEquals("密码位数不正确", ShadowToast.getTextOfLatestToast());
        }
        type(pwd, R.id.change_et_old_pwd, "Wrong1234");
        type(pwd, R.id.change_et_new_pwd, "New123456");
        pwd.findViewById(R.id.change_tv_submit).performClick();
        waitUntil("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open and the old password still logs in, so a refused change leaves the
        // account as it was.
        assertFalse(pwd.isFinishing());
        assertTrue(serverTakes("13800000001", "Abc123456"));
    }

    private static Activity changePhone(String phone) throws Exception {
        loginAs(phone);
        Activity account = start(new Intent(context(), AccountActivity.class));
        account.findViewById(R.id.personal_info_phone_root).performClick();
        return next(account);
    }

    private static Activity changePwd(String phone) throws Exception {
        loginAs(phone);
        Activity account = start(new Intent(context(), AccountActivity.class));
        account.findViewById(R.id.personal_info_changepwd_root).performClick();
        return next(account);
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the server's password login accepts this password as typed. */
    private static boolean serverTakes(String phone, String password) {
        // The password is SM4-encrypted in CBC mode before it is sent, and USER_NAME is passed as
        // the login type.
        return api().doLogin(phone, new SM4Utils().encryptData_CBC(password), "USER_NAME").blockingFirst().isSuccess();
    }
}
