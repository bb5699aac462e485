/*
 * Exercises the electronic licence screens against the local PlatformServer, which is restarted on
 * port 18080 before each test so the seed licences and PINs start fresh. Tests reach
 * LicensesActivity from Home or directly, and enter a PIN set on the server through
 * ShieldFixture.typePin. Album and camera steps are handled by answering the recorded
 * start-for-result intents through request and answerPicker. The static helpers at the end wait
 * for a row count, read TextViews, read private fields by reflection, make single-colour PNGs and
 * pick dialog rows.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.com.torromex.health.mvp.ui.activity.PhotoManagerActivity;
import cn.com.torromex.health.mvp.ui.activity.ElectUpdateActivity;
import cn.com.torromex.health.mvp.ui.activity.LicenseOrgScanActivity;
import cn.com.torromex.health.mvp.ui.activity.LicensePersonalScanActivity;
import cn.com.torromex.health.mvp.ui.activity.LicensesActivity;
import cn.com.torromex.health.entity.ScanDetail;
import cn.com.torromex.health.mvp.ui.activity.LicensesDetailActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.http.Api;
import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Electronic practice licences, the licence list and its screens. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends AppTestBase {

    /** Each test from the seed state of the licences. */
    @Before
    public void freshServer() throws Exception {
        // Stopping before starting discards whatever an earlier test changed on the server, such
        // as revoked licences, a reviewed update or a set PIN.
        PlatformServer.stop();
        PlatformServer.start(18080);
    }

    /** My licences from the Home tab; one opened after its PIN, its QR renewed, its PDF; one revoked. */
    @Test
    public void myLicencesAreListedShownAndRevoked() throws Exception {
        // The PIN set here is the one typed below. aWrongPinIsRefused sets the same PIN and types
        // a different one.
        PlatformServer.setPin("13800000001", "123456");
        loginAs("13800000001", "o2");
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.home_license_check).performClick();
        waitUntil("the licences screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity list = next(main);
        assertTrue(list instanceof LicensesActivity);
        // rows waits until exactly two rows are shown and builds their views. Row 0 is the
        // physician licence, and row 1 is revoked at the end.
        ListView rows = rows(list, 2);
        assertEquals("医师执业证书", text(rows.getChildAt(0), R.id.adapter_licenses_tv_cert_name));
        assertEquals("执业医师", text(rows.getChildAt(0), R.id.adapter_licenses_tv_level));

        rows.getChildAt(0).findViewById(R.id.adapter_licenses_img_show).performClick();
        // Showing a licence asks for the PIN, and LicensesDetailActivity only starts after the
        // right one is entered.
        ShieldFixture.typePin("123456");
        waitUntil("the licence", () -> shadowOf(list).peekNextStartedActivity() != null);
        Activity detail = next(list);
        assertTrue(detail instanceof LicensesDetailActivity);
        ImageView qr = detail.findViewById(R.id.licenses_detail_img_qr);
        waitUntil("the QR code and the licence image", () -> qr.getDrawable() != null
                && ((ImageView) detail.findViewById(R.id.licenses_detail_pdf_image)).getDrawable() != null);
        assertEquals("示例医疗健康链", text(detail.getWindow().getDecorView(), R.id.licenses_detail_tv_chainName));
        // The chain hash must be 64 lowercase hex characters, the length of a SHA-256 digest in
        // hex.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.licenses_detail_tv_hash).matches("[0-9a-f]{64}"));
        // The bitmap is kept so the refreshed code can be compared by pixels with sameAs, since
        // the refresh replaces the drawable.
        Bitmap first = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        detail.findViewById(R.id.licenses_detail_tv_flush_qr).performClick();
        waitUntil("a new QR code on tap", () -> !((BitmapDrawable) qr.getDrawable()).getBitmap().sameAs(first));
        Bitmap second = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // 299 seconds is one second short of the five-minute refresh, and the minute countdown
        // reads 0. Two more seconds bring the clock to 301 s, past 300, so a new code must appear.
        ShadowLooper.idleMainLooper(299, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("0", text(detail.getWindow().getDecorView(), R.id.licenses_detail_tv_minute));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        waitUntil("a new QR code after 5 minutes", () -> !((BitmapDrawable) qr.getDrawable()).getBitmap().sameAs(second));

        detail.findViewById(R.id.licenses_detail_pdf_image).performClick();
        // Confirming the save prompt leads to a dialog whose content is a 4-character prefix
        // followed by the saved file's path. substring(4) strips that prefix.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_comfirm).performClick();
        waitUntil("the saved PDF", () -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_tv_content).startsWith("地址是:"));
        File pdf = new File(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_tv_content).substring(4));
        // The first 4 bytes are decoded as ISO-8859-1, one char per byte, and must be the PDF
        // signature.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));

        list.findViewById(R.id.licenses_ll_create).performClick();
        // Since the user already holds this type of licence, the create entry only shows a toast
        // and starts nothing.
        assertEquals("你已申领过此类型证照", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(0).findViewById(R.id.adapter_licenses_tv_update).performClick();
        // Updating a held licence from its row opens PhotoManagerActivity rather than the field
        // editor.
        assertEquals(PhotoManagerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Revoking also asks for the PIN. Afterwards the same list must shrink to one row.
        rows.getChildAt(1).findViewById(R.id.adapter_licenses_tv_cancel).performClick();
        ShieldFixture.typePin("123456");
        waitUntil("the revoke", () -> "证照已注销".equals(ShadowToast.getTextOfLatestToast()));
        // The returned list is not needed, because the call itself fails unless exactly one row is
        // shown.
        rows(list, 1);
    }

    /** The short application of a user with no profile photo (his licences revoked), with a photo from the album, and its result. */
    @Test
    public void theShortApplicationIssuesALicence() throws Exception {
        // Camera and all-files access are granted up front, so the album pick below meets no
        // permission prompt.
        allowCameraAndFiles();
        PlatformServer.setPin("13800000001", "123456");
        loginAs("13800000001", "o2");
        Api api = api();
        // Both seed licences are revoked through the API with the PIN, so the list starts empty
        // and the create entry opens the application screen instead of a toast.
        for (String cid : new String[]{"ci1", "ci2"}) {
            assertTrue(api.doRevokeLicenses(token(), cid, "o2", "123456").blockingFirst().isSuccess());
        }
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.home_license_check).performClick();
        waitUntil("the licences screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity list = next(main);
        waitUntil("no licences", () -> list.findViewById(R.id.list_empty).isShown());
        list.findViewById(R.id.licenses_ll_create).performClick();
        Activity apply = next(list);
        // The application screen loads its categories into a private list. Once that field is
        // non-null, the category dialog has rows to pick from.
        waitUntil("the categories", () -> field(apply, "mListCategory") != null);
        assertTrue("no profile photo to use, but a photo to pick", !apply.findViewById(R.id.apply_licenses_photo_root).isShown()
                && apply.findViewById(R.id.apply_licenses_img_photo).isShown());
        apply.findViewById(R.id.apply_licenses_ll_category).performClick();
        // pickRow matches rows by the adapter_hospital_tv_name view, so the category dialog's rows
        // must use that id.
        pickRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv), "医师执业证书");
        apply.findViewById(R.id.apply_licenses_img_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        // photo writes a 90 by 120 PNG of that colour, and answerPicker returns its file URI as
        // the OPEN_DOCUMENT result.
        answerPicker(apply, photo(0x3366CC));
        // String.valueOf turns a null field into the text "null", so the regex waits until
        // photoUid is neither null nor empty, meaning the upload has returned an id.
        waitUntil("the album photo uploaded", () -> !String.valueOf(field(apply, "photoUid")).matches("null|"));
        apply.findViewById(R.id.apply_licenses_next).performClick();
        Activity state = next(apply);
        waitUntil("the result", () -> "恭喜您，证照申请成功！".equals(text(state.getWindow().getDecorView(), R.id.state_tv_state)));
        // A fresh LicensesActivity is started so the single new licence is read back from the
        // server after the application.
        ListView rows = rows(start(new Intent(context(), LicensesActivity.class)), 1);
        assertEquals("执业医师", text(rows.getChildAt(0), R.id.adapter_licenses_tv_level));
    }

    /** A licence's fields, head photo and supporting image changed, reviewed, and the licence follows. */
    @Test
    public void aLicenceIsUpdatedAndTheApprovedChangeShows() throws Exception {
        // The second user holds one nurse licence, whose update entry opens ElectUpdateActivity
        // with the current fields filled in.
        loginAs("13800000002");
        Activity list = start(new Intent(context(), LicensesActivity.class));
        ListView rows = rows(list, 1);
        assertEquals("护师", text(rows.getChildAt(0), R.id.adapter_licenses_tv_level));
        rows.getChildAt(0).findViewById(R.id.adapter_licenses_tv_update).performClick();
        Activity update = next(list);
        assertTrue(update instanceof ElectUpdateActivity);
        assertEquals("李华", text(update.getWindow().getDecorView(), R.id.elect_update_et_name));
        type(update, R.id.elect_update_nurse_et_qualification, "主管护师");
        update.findViewById(R.id.elect_update_fl_header).performClick();
        answerPicker(update, photo(0x336699));
        update.findViewById(R.id.elect_update_fl_identification).performClick();
        answerPicker(update, photo(0x996633));
        // The head photo and the identification image are answered as two separate picker
        // requests. Both upload ids must be set before submit, or the submission would lack one of
        // them.
        waitUntil("both uploads", () -> field(update, "photoUid") != null && field(update, "updateDataUid") != null);
        update.findViewById(R.id.elect_update_tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_comfirm).performClick();
        // The toast and the screen finishing are awaited together, because the list screen is
        // checked as finishing right after.
        waitUntil("sent for review", () -> "提交成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()) && update.isFinishing());
        assertTrue(list.isFinishing());
        // This approves the pending change on the server. The new qualification only shows in a
        // list started after this approval.
        assertTrue(PlatformServer.reviewLicence("13800000002", true, null));
        assertEquals("主管护师", text(rows(start(new Intent(context(), LicensesActivity.class)), 1).getChildAt(0), R.id.adapter_licenses_tv_level));
    }

    /** A licence's QR screens: its chain record with the document's page, its form, and an organisation's licence. */
    @Test
    public void theLicenceQrScreensShowTheServersRecords() throws Exception {
        loginAs("13800000002");
        // The same record id and ciId are opened twice. dataType pdf gives the chain record with
        // the document's page, and form gives the licence fields.
        Activity chain = start(new Intent(context(), LicensePersonalScanActivity.class).putExtra("ScanDetail",
                ScanDetail.builder().dataType("pdf").userType("personal").id("f0c1d2e3a4b5").ciId("ci1").build()));
        waitUntil("the chain record and the page", () -> ((ImageView) chain.findViewById(R.id.licenses_personal_scan_pdf_image)).getDrawable() != null);
        assertEquals("示例医疗健康链", text(chain.getWindow().getDecorView(), R.id.licenses_personal_scan_pdf_area));
        assertEquals("有效", text(chain.getWindow().getDecorView(), R.id.licenses_personal_scan_pdf_status));
        Activity form = start(new Intent(context(), LicensePersonalScanActivity.class).putExtra("ScanDetail",
                ScanDetail.builder().dataType("form").userType("personal").id("f0c1d2e3a4b5").ciId("ci1").build()));
        waitUntil("the licence form", () -> "张明".equals(text(form.getWindow().getDecorView(), R.id.licenses_personal_scan_doctor_tv_name)));
        assertEquals("110101198001011234D", text(form.getWindow().getDecorView(), R.id.licenses_personal_scan_doctor_tv_ci_no));
        // An organisation record is opened without a ciId, in LicenseOrgScanActivity, which shows
        // the organisation's name and register number.
        Activity org = start(new Intent(context(), LicenseOrgScanActivity.class).putExtra("ScanDetail",
                ScanDetail.builder().dataType("form").userType("organization").id("b7c8d9e0f1a2").build()));
        waitUntil("the organisation's licence", () -> "示例市第一人民医院".equals(text(org.getWindow().getDecorView(), R.id.licenses_org_scan_tv_name)));
        assertEquals("PDY00001X51010011A1001", text(org.getWindow().getDecorView(), R.id.licenses_org_scan_tv_registerNumber));
    }

    /** A wrong PIN opens no licence and revokes none. */
    @Test
    public void aWrongPinIsRefused() throws Exception {
        // The server PIN is 123456 while 654321 is typed, both to show a licence and to revoke
        // one.
        PlatformServer.setPin("13800000001", "123456");
        loginAs("13800000001", "o2");
        Activity list = start(new Intent(context(), LicensesActivity.class));
        ListView rows = rows(list, 2);
        rows.getChildAt(0).findViewById(R.id.adapter_licenses_img_show).performClick();
        ShieldFixture.typePin("654321");
        waitUntil("the refusal", () -> "PIN码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, no detail screen may have been started.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        // Resetting the toast record means the second wait is satisfied only by the revoke's own
        // refusal, not by the earlier toast still being the latest.
        ShadowToast.reset();
        rows.getChildAt(1).findViewById(R.id.adapter_licenses_tv_cancel).performClick();
        ShieldFixture.typePin("654321");
        waitUntil("the refusal", () -> "PIN码错误".equals(ShadowToast.getTextOfLatestToast()));
        // rows on a fresh list waits for exactly two rows, so this shows that the refused revoke
        // removed nothing.
        assertNotNull("both still listed", rows(start(new Intent(context(), LicensesActivity.class)), 2));
    }

    /** A licence whose photo is no longer valid gets a new one from the camera. */
    @Test
    public void aLicencePhotoIsReplacedFromTheCamera() throws Exception {
        allowCameraAndFiles();
        PlatformServer.setPin("13800000001", "123456");
        loginAs("13800000001", "o2");
        Activity list = start(new Intent(context(), LicensesActivity.class));
        rows(list, 2).getChildAt(1).findViewById(R.id.adapter_licenses_tv_update).performClick();
        Activity manager = next(list);
        ImageView photo = manager.findViewById(R.id.photo_manager_img_photo);
        waitUntil("the current photo", () -> photo.getDrawable() != null);
        // The invalid-photo marker is shown, and the next step is refused until a new photo is
        // taken.
        assertTrue(manager.findViewById(R.id.photo_manager_tv_volid).isShown());
        tap(manager.findViewById(R.id.photo_manager_next));
        waitUntil("the refusal", () -> "证照照片已失效,请上传新照片".equals(ShadowToast.getTextOfLatestToast()));

        // FileProvider keeps the roots of the first app it served in a static cache; each test's app has new folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        photo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
        waitUntil("the camera", () -> shadowOf(manager).peekNextStartedActivity() != null);
        Activity camera = next(manager);
        // The capture request carries in EXTRA_OUTPUT the URI the app reads the picture from.
        org.robolectric.shadows.ShadowActivity.IntentForResult shot = request(camera, android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        android.net.Uri out = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The PNG is copied into the cache dir's camera2 folder under the URI's last path segment,
        // so a picture exists there when the OK result arrives.
        Files.copy(photo(0xCC6633).toPath(), new File(context().getCacheDir(), "camera2/" + out.getLastPathSegment()).toPath());
        // RESULT_OK is sent with no data intent, so the app has to use the output it named rather
        // than anything in the result.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // mPath being set shows that the app has taken the captured file, and next can then submit
        // it.
        waitUntil("the new photo", () -> field(manager, "mPath") != null);
        tap(manager.findViewById(R.id.photo_manager_next));
        waitUntil("the photo changed", () -> "证照照片已更新".equals(ShadowToast.getTextOfLatestToast()) && manager.isFinishing());
    }

    /** A real PNG of one colour, as a camera or the album gives it. */
    static File photo(int rgb) throws Exception {
        // The image is 90 by 120 pixels, each set to rgb. TYPE_INT_RGB ignores any alpha byte, so
        // a value like 0x3366CC gives an opaque picture.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(90, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 120; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        // Each call writes its own temp file, so separate photos never share a path.
        File f = File.createTempFile("photo", ".png");
        javax.imageio.ImageIO.write(img, "png", f);
        return f;
    }

    /** Camera and all-files access granted, as after the user allowed them. */
    static void allowCameraAndFiles() {
        // This grants the runtime CAMERA permission and sets the app op for all-files access to
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        context().getSystemService(android.app.AppOpsManager.class).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), context().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** Answers the picker the screen opened last with the file. */
    static void answerPicker(Activity screen, File file) throws InterruptedException {
        // Waits for the screen's OPEN_DOCUMENT request, then delivers RESULT_OK with the file's
        // URI as the result data.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = request(screen, Intent.ACTION_OPEN_DOCUMENT);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    }

    /** The latest request for a result with this action (the app's requests are recorded app-wide, in turn). */
    static org.robolectric.shadows.ShadowActivity.IntentForResult request(Activity screen, String action) throws InterruptedException {
        // A one-element array lets the lambda record the match, since a local captured by a lambda
        // must be effectively final.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] found = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitUntil(action, () -> {
            // Each poll drains every recorded start-for-result and keeps the last one with the
            // action. A later matching request therefore replaces an earlier one.
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                if (action.equals(r.intent.getAction())) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        // This drains the plain started-activity record up to and including the first intent with
        // this action, so later getNextStartedActivity calls only see what starts after it.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null && !action.equals(started.getAction()); ) {
            // requests left before it (another screen's) are not this test's
        }
        return found[0];
    }

    /** Taps the row of the dialog's list that shows the text. */
    static void pickRow(ListView list, String text) {
        // This creates the row views so the loop can read each row's text.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), R.id.adapter_hospital_tv_name))) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // When no row shows the text, the test fails with that text in the message.
        throw new AssertionError("no row " + text);
    }

    /**
     * Reads a field declared on the object's own class, made accessible first. A field declared
     * only on a superclass is not found, and that failure becomes an AssertionError.
     */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ListView rows(Activity screen, int count) throws InterruptedException {
        ListView list = screen.findViewById(R.id.licenses_list_view);
        // Waits until the list is shown with an adapter holding exactly count rows, then builds
        // the row views so getChildAt works.
        waitUntil(count + " licences", () -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * The cast fails with ClassCastException when the view is not a TextView, and the call gives
     * NullPointerException when root has no view with the id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
