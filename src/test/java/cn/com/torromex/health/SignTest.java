/*
 * End-to-end tests of the Sign tab against a local platform server. They cover listing, refreshing
 * and paging, filtering by name and by type, playing a recording, and signing or abandoning
 * records and PDFs with the shield or a cloud certificate. They also cover PIN-free signing, batch
 * signing and the patient's QR. Most tests log in, may enrol a device certificate through
 * ShieldFixture.deviceCert, open MainActivity on its Sign tab with signTab, pick a row by document
 * name with row, and follow the started screen with next. Results are checked on screen (rows,
 * dialogs, toasts, and the signing process through doctorSigned) and on the server through logs(),
 * whose count in o1 includes one entry from the seed data.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.http.response.LogResponse;
import cn.com.torromex.health.http.response.SignDataResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.mvp.model.PinFreeModel;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.mvp.ui.activity.PreViewDataActivity;
import cn.com.torromex.health.mvp.ui.activity.PreViewPdfActivity;
import cn.com.torromex.health.mvp.ui.activity.QRActivity;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;
import platform.PlatformServer;

import static cn.com.torromex.health.ShieldFixture.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Sign tab, signing records and PDFs (shield and cloud), batch signing, the patient's QR. */
@RunWith(RobolectricTestRunner.class)
public class SignTest extends AppTestBase {

    /** The shield's keys live in the app's storage, which each test starts without: so does the server's record of them. */
    @Before
    public void freshServer() throws Exception {
        // Stopping and starting on port 18080 gives each test the seed data again. Counts such as
        // the badge's 3 and the log sizes rely on it.
        PlatformServer.stop();
        PlatformServer.start(18080);
    }

    @Test
    public void theSignTabFiltersAndPlaysAudio() throws Exception {
        // Every MediaPlayer the app creates is collected, and every source reports a length of
        // 1000 ms. The play timer's end can then be reached by idling 1100 ms.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        loginAs("13800000001");
        Activity main = signTab();
        // The badge counts the three documents the seed data has waiting.
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_badge)).getText().toString());
        waitUntil("the waiting documents", () -> rows(main).equals(List.of("门诊处方", "入院记录", "手术知情同意书")));
        // doc1, shown as 入院记录, is abandoned on the server behind the screen's back, so only a
        // refresh can reveal the change.
        abandon("doc1");
        SmartRefreshLayout refresh = main.findViewById(R.id.signature_smart_refresh);
        // pull(…, true) drags down from the top to trigger a refresh. The wait also needs the
        // layout back in its idle state, so the next pull is not ignored.
        pull(refresh, true);
        waitUntil("the refreshed list and badge", () -> rows(main).equals(List.of("门诊处方", "手术知情同意书"))
                && "2".equals(((TextView) main.findViewById(R.id.tv_badge)).getText().toString())
                && refresh.getState() == RefreshState.None);
        // The number of list requests served so far. The wait below uses it to tell that loading
        // more made a new request.
        int pages = PlatformServer.served("api/sign/fetchDataBaseList");
        // Pulling up from the bottom asks for the next page. That page is empty, so the rows must
        // stay as they were.
        pull(refresh, false);
        waitUntil("the next, empty page", () -> PlatformServer.served("api/sign/fetchDataBaseList") > pages
                && refresh.getState() == RefreshState.None);
        assertEquals("appended to the rows", List.of("门诊处方", "手术知情同意书"), rows(main));

        EditText name = main.findViewById(R.id.signature_et_name);
        name.setText("钱");
        // The name filter is submitted through the keyboard's search action. 钱 matches one
        // patient's document.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the patient", () -> rows(main).equals(List.of("手术知情同意书")));
        // An empty name, submitted the same way, brings back every patient.
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("every patient", () -> rows(main).equals(List.of("门诊处方", "手术知情同意书")));

        // The type spinner opens a ListPopupWindow. Its list must hold four entries, and the view
        // built for position 2 is clicked, which keeps only the prescriptions.
        main.findViewById(R.id.signature_spinner).performClick();
        ListPopupWindow types = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        waitUntil("the document types", () -> types.getListView() != null && types.getListView().getAdapter().getCount() == 4);
        types.getListView().getAdapter().getView(2, null, types.getListView()).performClick();
        waitUntil("the prescriptions", () -> rows(main).equals(List.of("门诊处方")));

        ((TabLayout) main.findViewById(R.id.signature_table)).getTabAt(2).select();
        // Tab 2 holds the signed documents, of which the seed data has one.
        waitUntil("the signed tab", () -> rows(main).equals(List.of("复诊记录")));
        // The row's play button opens a dialog. The wait checks that the latest dialog is the
        // player, not an earlier one.
        row(main, "复诊记录").findViewById(R.id.adapter_sign_data_tv_play).performClick();
        waitUntil("the player", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_img_play) != null);
        ImageView play = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_img_play);
        play.performClick();
        // players.get(0) is the player created when play was tapped, caught by the create
        // listener.
        assertTrue(players.get(0).isPlaying());
        // Advancing the main looper 1100 ms runs past the 1000 ms length set above, so the app's
        // timer stops playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse("the timer stops it at its end", players.get(0).isPlaying());
        // The play button's tag is cleared once playback stops.
        assertEquals(null, play.getTag());
        // Opening the signed record must show the doctor's step as signed.
        row(main, "复诊记录").performClick();
        doctorSigned(next(main));
    }

    @Test
    public void aRecordIsSignedWithTheShieldThenAbandoned() throws Exception {
        loginAs("13800000001");
        // The shield can only sign once a device certificate for ca1 exists.
        ShieldFixture.deviceCert("ca1");
        Activity main = signTab();
        row(main, "入院记录").performClick();
        Activity record = next(main);
        assertTrue(record instanceof PreViewDataActivity);
        assertEquals("孙丽", ((TextView) record.findViewById(R.id.details_header_tv_name)).getText().toString());
        // The record screen lists one entry for this document.
        assertEquals(1, ((ListView) record.findViewById(R.id.details_lv)).getAdapter().getCount());

        // Sign opens the PIN pad. The cancel (abandon) button appears once the signature has been
        // stored.
        record.findViewById(R.id.details_tv_sign).performClick();
        ShieldFixture.typePin(PIN);
        waitUntil("the signature", () -> record.findViewById(R.id.details_tv_cancel).isShown());
        // logs() returns the seed's entry plus this signature.
        assertEquals("the seed's entry and doc1's", 2, logs().size());
        doctorSigned(record);
        // doctorSigned dismissed its dialog, but it is still the latest one Robolectric recorded,
        // and its process lists two steps.
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv)).getAdapter().getCount());

        record.findViewById(R.id.details_tv_cancel).performClick();
        // A wrong PIN on abandon only shows a toast, and the abandoned mark stays hidden.
        ShieldFixture.typePin("654321");
        waitUntil("a wrong PIN abandons nothing", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(record.findViewById(R.id.details_img_cancel).isShown());
        record.findViewById(R.id.details_tv_cancel).performClick();
        // The right PIN abandons the record and shows its abandoned mark.
        ShieldFixture.typePin(PIN);
        waitUntil("the abandonment", () -> record.findViewById(R.id.details_img_cancel).isShown());
        TabLayout tabs = main.findViewById(R.id.signature_table);
        // Tab 3 lists the abandoned documents. doc1 must appear there and be gone from the waiting
        // tab at index 0.
        tabs.getTabAt(3).select();
        waitUntil("doc1 among the abandoned", () -> rows(main).equals(List.of("入院记录")));
        tabs.getTabAt(0).select();
        waitUntil("doc1 gone from the waiting tab", () -> rows(main).equals(List.of("门诊处方", "手术知情同意书")));
    }

    /**
     * PIN-free on in o1 and documents from an application that allows it (his1): the first signature asks
     * for the PIN once and remembers it, the next one opens no PIN pad.
     */
    @Test
    public void pinFreeSigningAsksThePinOnceThenNoMore() throws Exception {
        loginAs("13800000001");
        ShieldFixture.deviceCert("ca1");
        // PIN-free signing is authorised on the server before the home screen starts, so the home
        // tab reads it as on.
        assertTrue(new PinFreeModel().doPinAuthorize(PIN, 1, 7, "7,8").blockingFirst().isSuccess());
        Activity main = start(new Intent(context(), MainActivity.class));
        // Polls Config::getPinFree until the home tab's request has set it.
        waitUntil("PIN-free read from the server on the home tab", Config::getPinFree);
        main.findViewById(R.id.main_signature).performClick();
        waitUntil("the documents", () -> main.findViewById(R.id.signature_listview) != null && rows(main).size() == 3);
        for (String doc : List.of("入院记录", "门诊处方")) {
            row(main, doc).performClick();
            Activity record = next(main);
            // Waits, through the private isFree field, for the record screen's PIN-free answer
            // before tapping sign.
            waitUntil("the application's PIN-free answer", () -> ReflectionHelpers.<Boolean>getField(record, "isFree"));
            record.findViewById(R.id.details_tv_sign).performClick();
            // Only the first document asks for the PIN. The second must sign with the remembered
            // PIN and have no pad open.
            if (doc.equals("入院记录")) {
                ShieldFixture.typePin(PIN);
            } else {
                assertNull("no PIN pad", ShieldFixture.pinPad());
            }
            waitUntil("the signature", () -> record.findViewById(R.id.details_tv_cancel).isShown());
            // The PIN is kept under Config.getCertPin() after the first signature and is still
            // there after the second.
            assertEquals(PIN, SPUtil.get(Config.getCertPin(), String.class));
            // Finishing the record returns to the list, so the next row is opened from main.
            record.finish();
        }
        // One seed entry plus one log entry per signed document.
        assertEquals("the seed's entry and the two signatures", 3, logs().size());
    }

    /** u1's second hospital (o2) signs with cloud certificates: the PIN, here given by the fingerprint, goes to the server, which holds the key. */
    @Test
    public void aRecordIsSignedWithTheCloudCertificate() throws Exception {
        loginAs("13800000001");
        // The stored hospital is switched to o2 before enrolling, so the cloud certificate and the
        // signature both belong to o2.
        secondHospital();
        CloudFixture.cloudCert("ca2");
        Activity main = signTab();
        row(main, "针灸治疗知情同意书").performClick();
        Activity record = next(main);
        // fingerprint on (its PIN stored), a finger enrolled behind a screen lock: the finger stands for the PIN
        SPUtil.put(Config.getFingerPin(), PIN);
        enrollFinger();
        record.findViewById(R.id.details_tv_sign).performClick();
        // The pad's finger button starts the fingerprint prompt in place of typed digits, and
        // answerFingerprintPrompt answers it.
        ShieldFixture.pinPad().findViewById(R.id.keyboard_tv_finger).performClick();
        answerFingerprintPrompt();
        waitUntil("the signature", () -> record.findViewById(R.id.details_tv_cancel).isShown());
        // Only this signature's entry is logged in o2.
        assertEquals(1, logs().size());
    }

    /** The process is restarted under the open PDF, which leaves no static state: the screen shows the same document. */
    @Test
    public void aPdfOpenWhenTheProcessRestartsIsShownAgain() throws Exception {
        loginAs("13800000001");
        Activity main = signTab();
        row(main, "手术知情同意书").performClick();
        // The intent is taken without starting it. Clearing the static mSignData before starting
        // it simulates the restart, so the screen must rebuild the document from the intent alone.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ReflectionHelpers.setStaticField(PreViewPdfActivity.class, "mSignData", null);
        TextView pages = start(intent).findViewById(R.id.preview_pdf_index);
        waitUntil("the PDF", pages::isShown);
        // The seed PDF has two pages, and the index shows the first.
        assertEquals("1/2", pages.getText().toString());
    }

    @Test
    public void aPdfIsShownAndSignedWithTheShield() throws Exception {
        loginAs("13800000001");
        ShieldFixture.deviceCert("ca1");
        Activity main = signTab();
        row(main, "手术知情同意书").performClick();
        Activity pdf = next(main);
        assertTrue(pdf instanceof PreViewPdfActivity);
        TextView pages = pdf.findViewById(R.id.preview_pdf_index);
        waitUntil("the PDF", pages::isShown);
        assertEquals("1/2", pages.getText().toString());

        pdf.findViewById(R.id.preview_tv_sign).performClick();
        ShieldFixture.typePin(PIN);
        // The PDF screen finishes itself once the signature has been stored.
        waitUntil("the signature", pdf::isFinishing);
        assertEquals("签署成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, logs().size());

        TabLayout tabs = main.findViewById(R.id.signature_table);
        // Tab 2 must now list the signed PDF, whose process shows the doctor's step as signed.
        tabs.getTabAt(2).select();
        waitUntil("the signed PDF", () -> rows(main).contains("手术知情同意书"));
        row(main, "手术知情同意书").performClick();
        Activity signed = next(main);
        doctorSigned(signed);
        // Abandoning a signed PDF also asks for the PIN, and the screen finishes when it is done.
        signed.findViewById(R.id.preview_tv_cancel).performClick();
        ShieldFixture.typePin(PIN);
        waitUntil("the abandonment", signed::isFinishing);
        tabs.getTabAt(3).select();
        waitUntil("the abandoned PDF", () -> rows(main).contains("手术知情同意书"));
        row(main, "手术知情同意书").performClick();
        Activity abandoned = next(main);
        // An abandoned PDF shows its mark and hides the sign button.
        assertTrue("the abandoned mark, no sign button", abandoned.findViewById(R.id.preview_img_cancel).isShown()
                && !abandoned.findViewById(R.id.preview_tv_sign).isShown());

        // The log tab lists two entries, the seed's and this PDF's signature.
        main.findViewById(R.id.main_log).performClick();
        waitUntil("the log", () -> main.findViewById(R.id.log_listview) != null && main.findViewById(R.id.log_listview).isShown()
                && ((ListView) main.findViewById(R.id.log_listview)).getAdapter().getCount() == 2);
        ListView log = main.findViewById(R.id.log_listview);
        // The view built for row 0 is clicked, and the log detail screen must show this PDF at
        // 1/2.
        log.getAdapter().getView(0, null, log).performClick();
        TextView logPages = next(main).findViewById(R.id.log_details_pdf_index);
        waitUntil("the signed PDF in the log", () -> logPages.isShown() && "1/2".contentEquals(logPages.getText()));
    }

    @Test
    public void everyChosenDocumentIsSignedInOneBatch() throws Exception {
        loginAs("13800000001");
        ShieldFixture.deviceCert("ca1");
        Activity main = signTab();
        // Batch mode shows the rows to choose from. The select-all box is pressed around its click
        // so that it acts as a tap.
        main.findViewById(R.id.sign_batch_sign).performClick();
        waitUntil("the rows to choose", () -> rows(main).size() == 3);
        View all = main.findViewById(R.id.sign_check);
        all.setPressed(true);
        all.performClick();
        main.findViewById(R.id.sign_tv_comfirm).performClick();
        // Confirming opens the PIN pad once for the whole batch.
        waitUntil("the PIN pad", () -> ShieldFixture.pinPad() != null);
        ShieldFixture.typePin(PIN);
        // The empty view shows once every chosen document has been signed.
        waitUntil("the batch", () -> main.findViewById(R.id.list_empty).isShown());
        // Three new log entries beside the seed's one, one per document.
        assertEquals(3, logs().size() - 1);
        // The badge hides once no documents are left waiting.
        waitUntil("the badge gone", () -> !main.findViewById(R.id.tv_badge).isShown());
    }

    @Test
    public void thePatientsQrIsRenewedAfterFiveMinutes() throws Exception {
        loginAs("13800000001");
        Activity main = signTab();
        ((TabLayout) main.findViewById(R.id.signature_table)).getTabAt(1).select();
        // Tab 1 holds the document waiting for the patient.
        waitUntil("the patient's tab", () -> rows(main).equals(List.of("出院小结")));
        row(main, "出院小结").findViewById(R.id.adapter_sign_data_tv_qr).performClick();
        Activity qr = next(main);
        assertTrue(qr instanceof QRActivity);
        ImageView image = qr.findViewById(R.id.qr_img_qr);
        waitUntil("the QR", () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        // The first bitmap is kept by reference so that a regenerated QR can be told apart by
        // identity.
        Object first = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The countdown starts at five minutes (5分0秒).
        assertEquals("5分0秒", ((TextView) qr.findViewById(R.id.qr_tv_time)).getText().toString());
        // Idling the main looper 300 s runs the countdown to its end. A new QR must then be drawn
        // and the countdown must read five minutes again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        waitUntil("a new QR", () -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != first);
        assertEquals("5分0秒", ((TextView) qr.findViewById(R.id.qr_tv_time)).getText().toString());
    }

    /** The shield opens no key with a wrong PIN, and the server takes no signature its device certificate does not verify. */
    @Test
    public void aWrongPinOrAForeignSignatureSignsNothing() throws Exception {
        loginAs("13800000001");
        ShieldFixture.deviceCert("ca1");
        Activity main = signTab();
        row(main, "入院记录").performClick();
        Activity record = next(main);
        record.findViewById(R.id.details_tv_sign).performClick();
        // The shield refuses the wrong PIN, and the toast shows the certificate-PIN message.
        ShieldFixture.typePin("654321");
        waitUntil("the refusal", () -> "证书密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // A P7 the shield never made is posted directly for doc1 under ca1's user name. The server
        // must reject it when it checks against the device certificate.
        SignDataResponse forged = api().doP7Sign(token(), "doc1", DeviceUtil.getDeviceID(), "MIIB", UserDunUtil.getUserName("ca1"), "o1").blockingFirst();
        assertEquals("签名验证失败", forged.getResult_msg());
        // Nothing is logged beyond the seed's entry, and the record shows no abandon button, since
        // it stays unsigned.
        assertEquals(1, logs().size());
        assertFalse(record.findViewById(R.id.details_tv_cancel).isShown());
    }

    /** The main screen on its Sign tab, its first list loaded. */
    private static Activity signTab() throws Exception {
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.main_signature).performClick();
        // Waits until the list is shown and holds at least one row, because it loads after the tab
        // opens.
        waitUntil("the documents", () -> {
            ListView list = main.findViewById(R.id.signature_listview);
            return list != null && list.isShown() && list.getAdapter().getCount() > 0;
        });
        return main;
    }

    /** Opens the screen's signing process until the doctor's step reads signed, with its sign date. */
    private static void doctorSigned(Activity screen) throws InterruptedException {
        // The title bar's right text view is looked up through the library's R class, not this
        // package's R.
        TextView process = screen.findViewById(cn.com.torromex.R.id.title_bar_tv_right);
        waitUntil("the doctor's step signed", () -> {
            // The text only reads 签署流程 once the process is ready. Until then the wait returns
            // false and tries again.
            if (!"签署流程".contentEquals(process.getText())) {
                return false;
            }
            // Each try opens the process dialog, builds the first step's row (the doctor's) from
            // its adapter, and dismisses the dialog so that tries do not stack.
            process.performClick();
            ListView steps = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
            View doctor = steps.getAdapter().getView(0, null, steps);
            ShadowDialog.getLatestDialog().dismiss();
            TextView time = doctor.findViewById(R.id.adapter_sign_process_tv_time);
            // True once the status reads 已签署 and the time is visible, beginning with its label and
            // a year starting 20.
            return "已签署".contentEquals(((TextView) doctor.findViewById(R.id.adapter_sign_process_tv_status)).getText())
                    && time.getVisibility() == View.VISIBLE && time.getText().toString().startsWith("签署时间:  20");
        });
    }

    /** The document names the Sign tab shows. */
    private static List<String> rows(Activity main) {
        ListView list = main.findViewById(R.id.signature_listview);
        List<String> names = new ArrayList<>();
        // isShown is checked on each pass, so a hidden list gives no rows.
        for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
            names.add(((SignData) list.getAdapter().getItem(i)).getFileName());
        }
        return names;
    }

    /** A finger pulling the list down from its top (or up from its bottom) and letting go. */
    private static void pull(View layout, boolean down) {
        // Ten moves of 80 px, 16 ms apart, starting 10 px inside the edge, then release at t+176
        // ms. Pulling down from y=10 ends at y=810; pulling up from the bottom ends 800 px higher.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = down ? 10 : layout.getHeight() - 10;
        int step = down ? 80 : -80;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
    }

    /** The row of the named document, as the list shows it. */
    private static View row(Activity main, String name) {
        ListView list = main.findViewById(R.id.signature_listview);
        // The row view is built from the adapter at the name's position rather than taken from the
        // list's children, so rows not laid out yet can still be clicked.
        return list.getAdapter().getView(rows(main).indexOf(name), null, list);
    }

    /** Stores the user's second hospital (o2, whose UI config has no mobile certificates) as chosen. */
    private static void secondHospital() {
        // get(1) is the second organisation in the user's list, taken as o2.
        UserOrgResponse.UserOrg org = api().getUserOrg(token()).blockingFirst().getBody().get(1);
        SPUtil.put("USERORG", org);
        // The stored UI config and the static QR domain are switched together with the
        // organisation.
        SPUtil.put("UICONFIG", org.getConfig());
        Config.QRDOMAIN = org.getUrl();
    }

    private static void abandon(String id) {
        // Abandons the document on the server directly, without going through any screen.
        assertTrue(api().doAbabdonDataSign(token(), id).blockingFirst().isSuccess());
    }

    /** The user's sign log in the chosen hospital, newest first. */
    private static List<LogResponse.Log> logs() {
        // Only the first page of up to 20 entries is read, for the stored organisation, with null
        // passed for the two middle arguments.
        String org = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId();
        return api().getLogList(token(), org, null, null, 1, 20).blockingFirst().getBody().getList();
    }


}
