/*
 * Runs the real-name verification screens under Robolectric, answering the face-verification
 * prompt by pressing one of its dialog buttons through face. One test goes from the Mine tab to a
 * verified user with a PIN set, then checks the saved user, the tab's label and CloudFixture's
 * view of the PIN. The other feeds one bad identity after another into the same screen and checks
 * the toast and which result panel is shown.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.mvp.ui.activity.RealNameActivity;
import cn.com.torromex.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name verification by the WeBank face check (stand-in), against the server's orders. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends AppTestBase {

    /** 李华 (registered by phone, origin 0, not verified) from the Mine tab: face check passed, the PIN set, shown verified. */
    @Test
    public void aUserIsVerifiedByTheFaceCheckAndSetsThePin() throws Exception {
        // This account is registered by phone and not yet verified, so the Mine tab offers
        // verification.
        loginAs("13800000002");
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.main_own).performClick();
        // The Mine tab's views exist only after the tab switch lays them out, so the lookup is
        // retried until it is no longer null.
        waitUntil("the Mine tab", () -> main.findViewById(R.id.mine_tv_auth_status) != null);
        assertEquals("去实名", text(main, R.id.mine_tv_auth_status));
        main.findViewById(R.id.mine_ll_auth).performClick();
        Activity realName = next(main);
        // For this account the ID number comes prefilled by the screen rather than typed.
        assertEquals("510104199203154321", text(realName, R.id.real_name_tv_id_number));

        realName.findViewById(R.id.real_name_tv_comfirm).performClick();
        // The positive button makes the face check pass, which leads on to the PIN form.
        face(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the PIN form", () -> realName.findViewById(R.id.real_name_succ_pin_root).isShown());
        type(realName, R.id.real_name_succ_et_new_pwd, "246810");
        type(realName, R.id.real_name_succ_et_re_pwd, "246810");
        realName.findViewById(R.id.real_name_succ_tv_submit).performClick();
        waitUntil("the PIN set", () -> realName.findViewById(R.id.pwd_succ_root).isShown());
        assertEquals("PIN码设置成功", ShadowToast.getTextOfLatestToast());
        // After success the saved USER record carries a live result of "1".
        assertEquals("1", SPUtil.get("USER", UserResponse.User.class).getLiveResult());

        // Switching to Home and idling the main looper lets the Mine tab be rebuilt, so coming
        // back reads the updated user.
        main.findViewById(R.id.main_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.main_own).performClick();
        waitUntil("the Mine tab showing the user verified", () -> main.findViewById(R.id.mine_tv_auth_status) != null
                && "已实名".equals(text(main, R.id.mine_tv_auth_status)));
        // Confirms that the PIN set on this screen reached the cloud side.
        CloudFixture.checkPin("246810");
    }

    /** 王芳 (origin 1) types name and ID: a malformed ID, a failed face check and another person's identity are refused. */
    @Test
    public void refusedIdentitiesAndAFailedFaceCheckShowTheScreensMessages() throws Exception {
        loginAs("13800000003");
        Activity realName = start(new Intent(context(), RealNameActivity.class));
        type(realName, R.id.real_name_tv_name, "王芳");
        // A 14-digit number is too short for an 18-digit ID. The screen refuses it with a toast
        // and the fail panel, and no face prompt is answered.
        type(realName, R.id.real_name_tv_id_number, "51010719880707");
        realName.findViewById(R.id.real_name_tv_comfirm).performClick();
        waitUntil("the refusal", () -> realName.findViewById(R.id.real_name_fail_root).isShown());
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());

        type(realName, R.id.real_name_tv_id_number, "510107198807078888");
        // The retry button on the fail panel starts verification again on the same screen with the
        // corrected number.
        tap(realName.findViewById(R.id.real_name_fail_tv_reauth));
        // The neutral button makes the face comparison fail, and the toast reports the live rate
        // and similarity.
        face(AlertDialog.BUTTON_NEUTRAL);
        waitUntil("the failed check", () -> "对比失败，liveRate=99; similarity=20".equals(ShadowToast.getTextOfLatestToast()));

        // another person's name and ID number: the face check passes for them, the server refuses them for this account
        type(realName, R.id.real_name_tv_name, "张明");
        type(realName, R.id.real_name_tv_id_number, "110101198001011234");
        tap(realName.findViewById(R.id.real_name_fail_tv_reauth));
        face(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the server's refusal", () -> "姓名、身份证号与账户实名信息不一致".equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses, the fail panel stays visible and the success panel stays gone.
        assertTrue(realName.findViewById(R.id.real_name_fail_root).isShown());
        assertEquals(View.GONE, realName.findViewById(R.id.real_name_succ_root).getVisibility());
    }

    /** Answers the face-verification prompt (the WeBank stand-in) with the button. */
    private static void face(int button) throws InterruptedException {
        // Waits for a showing alert dialog with the face prompt's title, so the button press
        // cannot land on an earlier dialog.
        waitUntil("the face prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Face verification (stand-in)".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    private static String text(Activity a, int id) {
        // The view under the id must be a TextView, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
