/*
 * Covers launching with a stored login and ending a session, through the splash screen and the
 * Mine tab against the test server. A stored valid token goes straight to MainActivity and
 * restores the hospital address into Config. An unknown token gets 401 and returns to SMS login. A
 * session already ended on the server gets result code 1105 and returns to LoginActivity. Both of
 * those clear the stored token. Logging out from Mine and closing the account with an SMS code are
 * each followed through to the server's answer.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.response.UserOrgResponse.UserOrg;
import cn.com.torromex.health.mvp.ui.activity.AccountActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginActivity;
import cn.com.torromex.health.mvp.ui.activity.LoginSmsActivity;
import cn.com.torromex.health.mvp.ui.activity.LogoutActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starting with a stored login (the server's 401 and result code 1105 in BasePresenter), logging out
 * and closing the account.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestBase {


    /** The launcher, after a 1.5 s splash, with what is stored. */
    private static Activity afterSplash() throws Exception {
        // launch starts the launcher. Moving the looper 1.5 s runs out the splash delay, and next
        // takes the activity the splash started.
        Activity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return next(splash);
    }

    @Test
    public void aStoredLoginGoesStraightToTheMainScreen() throws Exception {
        loginAs("13800000001");
        // QRDOMAIN is emptied first, so the check below proves that launching restored it from the
        // stored USERORG.
        Config.QRDOMAIN = "";
        Activity main = afterSplash();
        assertTrue(main instanceof MainActivity);
        assertEquals("the hospital's address is restored", SPUtil.get("USERORG", UserOrg.class).getUrl(), Config.QRDOMAIN);
        waitUntil("the waiting-to-sign badge", () -> main.findViewById(R.id.tv_badge).isShown());
    }

    @Test
    public void aTokenTheServerDoesNotKnowGets401AndReturnsToSmsLogin() throws Exception {
        loginAs("13800000001");
        // Replaces the stored token with one the server never issued.
        SPUtil.put("AUTHORIZATION", "0123456789abcdef0123456789abcdef");
        Activity main = afterSplash();
        waitUntil("the way back to login", main::isFinishing);
        assertEquals(LoginSmsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A null token shows that the app cleared its stored login.
        assertNull(token());
    }

    @Test
    public void anEndedSessionGetsResultCode1105AndReturnsToLogin() throws Exception {
        loginAs("13800000001");
        // Ends the session on the server while the token stays stored, so the launch uses a token
        // the server reports as ended.
        assertTrue(api().doLoginOut(token()).blockingFirst().isSuccess());
        Activity main = afterSplash();
        // The test waits for the next activity to be started rather than for finishing.
        waitUntil("the way back to login", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(token());
    }

    @Test
    public void logOutFromMineEndsTheSessionAndReturnsToLogin() throws Exception {
        loginAs("13800000001");
        String token = token();
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.main_own).performClick();
        // Idling lets the tab switch run, so the exit view exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_tv_exit).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.dialog_tv_comfirm).performClick();

        // Logging out is immediate on the app's side: the screen finishes and the token is cleared
        // as soon as confirm is clicked. The server's part is waited for separately below.
        assertTrue(main.isFinishing());
        assertEquals(LoginSmsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(token());
        // The old token later gets result code 1105, which shows the server ended the session.
        waitUntil("the server to end the session", () -> "1105".equals(api().getUserInfo(token).blockingFirst().getResult_code()));
    }

    @Test
    public void aClosedAccountCannotLogInAgain() throws Exception {
        String phone = "13800000003";
        loginAs(phone);
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.main_own).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_ll_account).performClick();
        Activity account = next(main);
        assertTrue(account instanceof AccountActivity);
        account.findViewById(R.id.personal_info_logout_root).performClick();
        Activity logout = next(account);
        assertTrue(logout instanceof LogoutActivity);

        // requestCode asks the screen for an SMS code, and that code is typed in before
        // submitting.
        type(logout, R.id.logout_et_code, requestCode(logout, R.id.logout_tv_code, phone));
        logout.findViewById(R.id.logout_tv_submit).performClick();
        waitUntil("the way back to login", logout::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());

        // Asking for a code again for the same phone is refused with the closed-account message.
        BaseResponse again = api().doSendCode(phone, 3, passCaptcha()).blockingFirst();
        assertFalse(again.isSuccess());
        assertEquals("账户已注销", again.getResult_msg());
    }
}
