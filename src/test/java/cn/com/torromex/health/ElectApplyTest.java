/*
 * Drives the licence-application screens end to end under Robolectric, against a local
 * PlatformServer that is restarted before each test. The first test follows the photo path: the
 * upload screen opens the apply form, the form refuses to submit until a portrait and a licence
 * photo are given, and the licence photo is a generated QR image of the certificate number whose
 * details then fill the form. The second test follows the number path, where an unknown number
 * offers the full form and a known one leads on to ElectApply1Activity. The third reopens a
 * rejected application from the home screen's licence list, replaces its photo and sends it again.
 * The first and third tests end by asking the server, through reviewLicence, about the application
 * it now holds.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.com.torromex.health.mvp.ui.activity.ElectApply1Activity;
import cn.com.torromex.health.mvp.ui.activity.ElectApplyActivity;
import cn.com.torromex.health.mvp.ui.activity.ElectApplyStateActivity;
import cn.com.torromex.health.mvp.ui.activity.ElectUploadActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import platform.PlatformServer;

import static cn.com.torromex.health.LicenceTest.answerPicker;
import static cn.com.torromex.health.LicenceTest.field;
import static cn.com.torromex.health.LicenceTest.photo;
import static cn.com.torromex.health.LicenceTest.pickRow;
import static cn.com.torromex.health.LicenceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying for a licence, and the application's review. */
@RunWith(RobolectricTestRunner.class)
public class ElectApplyTest extends AppTestBase {

    /**
     * Stopping before starting means each test talks to a newly started server on port 18080, not
     * one left with the previous test's applications.
     */
    @Before
    public void freshServer() throws Exception {
        PlatformServer.stop();
        PlatformServer.start(18080);
    }

    /** With a licence photo: read by the server, the form filled, checked and submitted for review. */
    @Test
    public void withALicencePhotoTheFormIsReadAndSubmitted() throws Exception {
        loginAs("13800000003");
        Activity upload = start(new Intent(context(), ElectUploadActivity.class));
        upload.findViewById(R.id.elect_upload_add).performClick();
        Activity apply = next(upload);
        // The form starts on the physician category once the categories load. Submitting with no
        // photo at all yields the empty-photo toast, so the photo check comes before every other
        // check.
        waitUntil("the categories", () -> "医师执业证书".equals(text(apply.getWindow().getDecorView(), R.id.elect_apply_category)));
        apply.findViewById(R.id.elect_apply_tv_submit).performClick();
        assertEquals("照片为空", ShadowToast.getTextOfLatestToast());
        // The nurse category is picked because the nurse-only fields read later (cpetCode,
        // endTime, type, dept) belong to it.
        apply.findViewById(R.id.elect_apply_ll_category).performClick();
        pickRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv), "护士执业证书");

        // The picker is answered with a plain coloured image. The wait is on the activity's
        // private photoUid, which is set once the upload returns. With the portrait in place, the
        // next submit stops at the empty name instead, showing that validation moves on field by
        // field.
        apply.findViewById(R.id.elect_apply_fl_header).performClick();
        answerPicker(apply, photo(0x3366CC));
        waitUntil("the portrait uploaded", () -> field(apply, "photoUid") != null);
        apply.findViewById(R.id.elect_apply_tv_submit).performClick();
        assertEquals("姓名为空", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.elect_apply_fl_identification).performClick();
        // The wait needs both the filled name and licenseUid, because the form's text and the
        // upload's id may arrive at different times.
        answerPicker(apply, qrPhoto("201251010700001"));
        waitUntil("the form read from the licence photo", () -> "王芳".equals(text(apply.getWindow().getDecorView(), R.id.elect_apply_et_name))
                && field(apply, "licenseUid") != null);
        assertEquals("201251010700001", text(apply.getWindow().getDecorView(), R.id.elect_apply_nurse_et_cpetCode));
        assertEquals("2027-09-01", text(apply.getWindow().getDecorView(), R.id.elect_apply_nurse_tv_endTime));
        type(apply, R.id.elect_apply_nurse_et_type, "临床护理");
        type(apply, R.id.elect_apply_nurse_et_dept, "内科");

        // Submit opens a confirmation dialog. Only after its confirm button does the request go
        // out, and the state screen starts only when the request answers, hence the wait.
        apply.findViewById(R.id.elect_apply_tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_comfirm).performClick();
        waitUntil("the state screen", () -> shadowOf(apply).peekNextStartedActivity() != null);
        Activity state = next(apply);
        assertTrue(state instanceof ElectApplyStateActivity);
        ListView review = state.findViewById(R.id.elect_apply_state_list_view);
        // populateItems lays the adapter's rows out as children, so getChildCount counts rows: 1
        // here, the application just sent.
        shadowOf(review).populateItems();
        assertEquals(1, review.getChildCount());
        // Per the assertion message, reviewLicence returning true means the server holds this
        // user's application under review.
        assertTrue("the server holds it under review", PlatformServer.reviewLicence("13800000003", true, null));
    }

    /** Without a photo: an unknown number (1001) offers the full form; a known one goes on to ElectApply1. */
    @Test
    public void withoutAPhotoTheNumberIsLookedUp() throws Exception {
        loginAs("13800000003");
        Activity upload = start(new Intent(context(), ElectUploadActivity.class));
        upload.findViewById(R.id.elect_no_add).performClick();
        Activity no = next(upload);
        // mListCategory is read by reflection and cast to a List. The category dialog has nothing
        // to show until that list is non-empty.
        waitUntil("the categories", () -> !((java.util.List<?>) field(no, "mListCategory")).isEmpty());
        no.findViewById(R.id.elect_apply_no_ll_category).performClick();
        pickRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv), "护士执业证书");
        type(no, R.id.elect_apply_no_et_cert_no, "209900000000000");
        no.findViewById(R.id.elect_apply_no_tv_submit).performClick();
        // The latest dialog may still be the category list, which has no dialog_tv_content. The
        // null checks keep text() from being called on a view that does not exist until the
        // lookup's dialog appears.
        waitUntil("the unknown number's dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_content) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_tv_content).startsWith("未查询到该证书信息"));
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.dialog_tv_comfirm).performClick();
        // getNextStartedActivity removes that intent, so the later peek sees only what the second
        // submit starts.
        assertEquals(ElectApplyActivity.class.getName(), shadowOf(no).getNextStartedActivity().getComponent().getClassName());

        // A known number skips the full form: the second step opens already holding the holder's
        // name.
        type(no, R.id.elect_apply_no_et_cert_no, "201251010700001");
        no.findViewById(R.id.elect_apply_no_tv_submit).performClick();
        waitUntil("the second step", () -> shadowOf(no).peekNextStartedActivity() != null);
        Activity step = next(no);
        assertTrue(step instanceof ElectApply1Activity);
        assertEquals("王芳", text(step.getWindow().getDecorView(), R.id.elect_apply_et_name));
        step.findViewById(R.id.elect_apply_fl_header).performClick();
        answerPicker(step, photo(0x33CC66));
        waitUntil("the portrait uploaded", () -> field(step, "photoUid") != null);
        type(step, R.id.elect_apply_et_qualification1, "主管护师");
        type(step, R.id.elect_apply_et_type1, "临床护理");
        type(step, R.id.elect_apply_et_dept, "内科");
        step.findViewById(R.id.elect_apply_tv_submit).performClick();
        // The toast text is the assertion message, so if a validation toast shows instead of the
        // confirmation dialog, the failure says which field was refused.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_comfirm).performClick();
        waitUntil("the state screen", () -> shadowOf(step).peekNextStartedActivity() != null);
        assertTrue(next(step) instanceof ElectApplyStateActivity);
    }

    /** A rejected change shows its reason, is edited and sent again (from the Home tab's licences). */
    @Test
    public void aRejectedApplicationShowsTheReasonAndIsSentAgain() throws Exception {
        // This seed user already has a rejected application, shown with the rejected mark on the
        // first of the two licence rows.
        loginAs("13800000001");
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.home_license_check).performClick();
        waitUntil("the licences", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity list = next(main);
        ListView rows = LicenceTest.rows(list, 2);
        assertTrue("marked rejected", rows.getChildAt(0).findViewById(R.id.adapter_licenses_img_update_volid).isShown());
        rows.getChildAt(0).findViewById(R.id.adapter_licenses_tv_update).performClick();
        Activity state = next(list);
        assertTrue(state instanceof ElectApplyStateActivity);
        // The state screen shows the rejection reason after the result label.
        assertEquals("审核结果:执业证照片不清晰,请重新上传", text(state.getWindow().getDecorView(), R.id.elect_apply_result_tv_msg));
        state.findViewById(R.id.elect_apply_result_tv_submit).performClick();
        Activity edit = next(state);
        edit.findViewById(R.id.elect_update_fl_identification).performClick();
        answerPicker(edit, photo(0x999999));
        // updateDataUid is set when the replacement photo's upload returns. Submitting earlier
        // would send no new photo.
        waitUntil("the new licence photo", () -> field(edit, "updateDataUid") != null);
        edit.findViewById(R.id.elect_update_tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_comfirm).performClick();
        waitUntil("sent again", () -> "提交成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // Called with false and a reason; a true answer means the resent application is under
        // review again.
        assertTrue("under review again", PlatformServer.reviewLicence("13800000001", false, "执业地点有误"));
    }

    /** A licence photo: the QR code of its number, as printed on the licence. */
    private static File qrPhoto(String number) throws Exception {
        // The QR is drawn at 240×240, and each module bit becomes one pixel: set bits are written
        // as 0 (black), clear bits as 0xFFFFFF (white). The PNG goes to a temp file that the
        // picker can hand over as a photo.
        BitMatrix m = new QRCodeWriter().encode(number, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File f = File.createTempFile("licence", ".png");
        ImageIO.write(img, "png", f);
        return f;
    }
}
