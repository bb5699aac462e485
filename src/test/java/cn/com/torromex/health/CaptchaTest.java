/*
 * Checks the slider captcha that guards SMS code requests, both through the login screen and
 * directly against the server. The UI test misses the hole, sees a fresh puzzle and no SMS, then
 * hits it and sees the code sent and the code button disabled. The API test shows that a captcha
 * result is accepted once, within a short time, and that a missing, reused, expired or invented
 * one is refused.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.mvp.ui.activity.LoginSmsActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;
import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The slider captcha in front of every SMS request. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaTest extends AppTestBase {

    @Test
    public void aMissedDropGetsANewPuzzleAndTheHoleSendsTheCode() throws Exception {
        SPUtil.put("IS_FIRST", false);
        Activity login = start(new Intent(context(), LoginSmsActivity.class));
        String phone = "13800000002";
        type(login, R.id.sms_et_phone, phone);
        login.findViewById(R.id.sms_tv_code).performClick();
        // A drag of 30 misses; the failed check resets the bar to 0 and enables it again, and the
        // test takes that as the new puzzle.
        BlockPuzzleDialog puzzle = dragPuzzle(30);
        SeekBar bar = puzzle.findViewById(cn.com.torromex.R.id.verification_sb);
        waitUntil("a new puzzle", () -> bar.isEnabled() && bar.getProgress() == 0);
        TextView tip = puzzle.findViewById(cn.com.torromex.R.id.verification_tv_tip);
        assertEquals("验证失败，请重试", tip.getText().toString());
        assertTrue(puzzle.isShowing());
        assertNull("no SMS after a miss", PlatformServer.smsCode(phone));

        // A drag of -3 is still close enough to land in the hole.
        dragPuzzle(-3);
        // The dialog closing, the server recording a code and the code button disabling for its
        // countdown must all hold together.
        waitUntil("the SMS code and the countdown", () -> !puzzle.isShowing() && PlatformServer.smsCode(phone) != null
                && !login.findViewById(R.id.sms_tv_code).isEnabled());
    }

    @Test
    public void theServerSendsNoCodeWithoutAFreshVerification() throws Exception {
        Api api = api();
        String phone = "13800000001";
        // A null captcha result gets the captcha message, not a generic error.
        BaseResponse none = api.doSendCode(phone, 3, null).blockingFirst();
        assertFalse(none.isSuccess());
        assertEquals("请先完成滑块验证", none.getResult_msg());

        String used = passCaptcha();
        assertTrue(api.doSendCode(phone, 3, used).blockingFirst().isSuccess());
        // Reusing the same result fails: each pass is good for a single send.
        assertEquals("请先完成滑块验证", api.doSendCode(phone, 3, used).blockingFirst().getResult_msg());

        String stale = passCaptcha();
        // Three minutes on the server clock outlive the result, so this unused pass is refused.
        PlatformServer.advanceClock(Duration.ofMinutes(3));
        assertEquals("请先完成滑块验证", api.doSendCode(phone, 3, stale).blockingFirst().getResult_msg());
        assertEquals("请先完成滑块验证", api.doSendCode(phone, 3, "made-up---value").blockingFirst().getResult_msg());
    }
}
