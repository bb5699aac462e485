/*
 * Drives the signing-rights (authorisation) screens under Robolectric, against a local
 * PlatformServer restarted on port 18080 before each test. It switches between two seed users of
 * organisation o1 with loginAs. Some steps go through the screens (the tab lists, the pickers,
 * dialogs, the QR screen), while others call hospitalApi directly with the current user's token,
 * either to play the other side or to read back what the server stored. Signatures are made
 * through ShieldFixture and the DunService SDK with the fixture's PIN. The helpers at the bottom
 * fake the colleague picker's result, drive the date and certificate pickers, trigger load-more by
 * reflection and build list rows straight from adapters.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.com.torromex.health.entity.AuthRecord;
import cn.com.torromex.health.entity.Signatory;
import cn.com.torromex.health.http.response.AnalysisResponse;
import cn.com.torromex.health.http.response.AuthDetailResponse;
import cn.com.torromex.health.mvp.ui.activity.AuthApplyActivity;
import cn.com.torromex.health.mvp.ui.activity.AuthDealActivity;
import cn.com.torromex.health.mvp.ui.activity.AuthDetailActivity;
import cn.com.torromex.health.mvp.ui.activity.AuthInviteActivity;
import cn.com.torromex.health.mvp.ui.activity.AuthQRActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.mvp.ui.activity.PreViewDataActivity;
import cn.com.torromex.health.mvp.ui.activity.PreViewPdfActivity;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import platform.PlatformServer;

import static cn.com.torromex.health.ShieldFixture.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Granting signing rights (the Auth tab), both sides played by seed users of o1: 张明 (u1) and 李华 (u2). */
@RunWith(RobolectricTestRunner.class)
public class GrantTest extends AppTestBase {
    /**
     * Phone numbers used as logins: U1 logs in as 张明 (u1), U2 as 李华 (u2).
     */
    private static final String U1 = "13800000001", U2 = "13800000002";

    /** Each test starts from the seed state: the two sides' lists hold only what the test made. */
    @Before
    public void freshServer() throws Exception {
        PlatformServer.stop();
        PlatformServer.start(18080);
    }

    @Test
    public void theAuthTabListsBothSidesPagedAndOpensTheDealDetailAndEntries() throws Exception {
        loginAs(U2);
        // U2's application to u1 is made through the API, so when U1 opens the Auth tab it lists 3
        // rows: this pending one first, then a seeded expired one.
        assertTrue(hospitalApi().getAuthTee(token(), "o1", "u1", "2099-06-30 12:00:00").blockingFirst().isSuccess());
        loginAs(U1);
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.main_auth).performClick();
        ListView list = rows(main, 3);
        assertEquals("李华", text(row(list, 0), R.id.adapter_auth_tv_name));
        assertEquals("待处理", text(row(list, 0), R.id.adapter_auth_tv_status));
        assertEquals("已过期", text(row(list, 1), R.id.adapter_auth_tv_status));
        row(list, 0).findViewById(R.id.adapter_auth_btn_apply).performClick();
        // getNextStartedActivity removes each started intent, so every later check sees only the
        // screen its own click opened.
        assertEquals(AuthDealActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.auth_table);
        tabs.getTabAt(1).select();
        // The same ListView serves both tabs. Its adapter count moving from 3 to 20 shows the
        // received tab's first page has loaded, and load-more then brings the 21st row.
        waitUntil("the grants received", () -> list.getAdapter().getCount() == 20);
        loadMore(main.findViewById(R.id.auth_smart_refresh));
        waitUntil("the second page", () -> list.getAdapter().getCount() == 21);
        assertEquals("李华", text(row(list, 0), R.id.adapter_auth_tv_name));
        row(list, 0).findViewById(R.id.adapter_auth_btn_details).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first received grant's detail opens with its id passed as the authId extra, here the
        // seeded g4.
        assertEquals("g4", detail.getStringExtra("authId"));

        int[] entries = {R.id.dialog_ll_invite, R.id.dialog_ll_qr, R.id.dialog_ll_up};
        Class<?>[] screens = {AuthInviteActivity.class, AuthQRActivity.class, AuthApplyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // The invite button reopens the entry dialog on each pass; the three arrays pair each
            // dialog entry with the screen it must start.
            main.findViewById(R.id.auth_btn_invite).performClick();
            ShadowDialog.getLatestDialog().findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void colleaguesAreSearchedTickedAndHandedBack() throws Exception {
        loginAs(U1);
        Activity apply = start(new Intent(context(), AuthApplyActivity.class));
        apply.findViewById(R.id.auth_apply_btn_query).performClick();
        // peek keeps the intent in place, so next(apply) can still open the picker; the intent is
        // also saved so the picker's result can be fed back to it.
        Intent asked = shadowOf(apply).peekNextStartedActivityForResult().intent;
        Activity add = next(apply);
        ListView list = add.findViewById(R.id.auth_add_recycle);
        waitUntil("the colleagues of o1", () -> list.getAdapter().getCount() == 3);
        type(add, R.id.auth_query_et_name, "刘");
        // Typing 刘 narrows the 3 colleagues of o1 to 1; clicking that row ticks it.
        waitUntil("the search", () -> list.getAdapter().getCount() == 1);
        row(list, 0).performClick();
        add.findViewById(R.id.auth_add_tv_comfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ArrayList<?> picked = (ArrayList<?>) shadowOf(add).getResultIntent().getSerializableExtra("result");
        assertEquals(1, picked.size());
        assertEquals("c2", ((Signatory) picked.get(0)).getUserId());
        shadowOf(apply).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // The result list's size drives the count label: one Signatory gives the one-person text.
        assertEquals("已选择1人", ((TextView) apply.findViewById(R.id.auth_apply_p_count)).getText().toString());
    }

    @Test
    public void aGrantorInvitesAColleagueWithTheAgreementSignedByTheShield() throws Exception {
        loginAs(U1);
        // The grantor's device holds the certificate under alias ca1, which pickCert then offers.
        ShieldFixture.deviceCert("ca1");
        Activity invite = start(new Intent(context(), AuthInviteActivity.class));
        picked(invite, R.id.auth_invite_btn_query, "u2", "李华");
        pickEndTime(invite, R.id.auth_invite_end_time);
        pickCert(invite, R.id.auth_invite_cert);
        letCallsEnd();
        ((CheckBox) invite.findViewById(R.id.auth_invite_check_proto)).setChecked(true);
        invite.findViewById(R.id.auth_invite_btn_invite).performClick();
        ShieldFixture.typePin(PIN);
        // The invite finishes its activity only after the signed invitation is accepted by the
        // server, so waiting on isFinishing waits for the whole signing round trip.
        waitUntil("the grant", invite::isFinishing);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());

        loginAs(U2);
        // The first record of the grantee's page-1, size-20 list is the invitation just made; type
        // 1 marks an invitation, where an application (next test) is type 2.
        AuthRecord got = hospitalApi().getGrantedRecord(token(), "o1", 1, 20).blockingFirst().getBody().getList().get(0);
        assertEquals("张明", got.getGrantorName());
        assertEquals("授权中", got.getStatusStr());
        assertEquals(1, got.getType());
    }

    @Test
    public void aGranteeAsksColleaguesForTheirSigningRight() throws Exception {
        loginAs(U2);
        Activity apply = start(new Intent(context(), AuthApplyActivity.class));
        picked(apply, R.id.auth_apply_btn_query, "u1", "张明");
        pickEndTime(apply, R.id.auth_apply_end_time);
        apply.findViewById(R.id.auth_apply_btn_apply).performClick();
        // Finishing the screen means the server took the application; the grantor's record list
        // then shows it as pending.
        waitUntil("the application", apply::isFinishing);

        loginAs(U1);
        AuthRecord asked = hospitalApi().getGrantRecord(token(), "o1", 1, 20).blockingFirst().getBody().getList().get(0);
        assertEquals("李华", asked.getGranteeName());
        assertEquals("待处理", asked.getStatusStr());
        assertEquals(2, asked.getType());
    }

    @Test
    public void theGrantorAcceptsAnApplicationWithHisDeviceCertificateAndPin() throws Exception {
        String id = applied();
        ShieldFixture.deviceCert("ca1");
        Activity deal = start(deal(id));
        waitUntil("the application", () -> "李华".equals(((TextView) deal.findViewById(R.id.auth_deal_tv_name)).getText().toString()));
        pickCert(deal, R.id.auth_deal_cert);
        // The deal screen shows the end time the grantee asked for, END from applied().
        assertEquals(END, ((TextView) deal.findViewById(R.id.auth_deal_tv_end)).getText().toString());
        letCallsEnd();
        ((CheckBox) deal.findViewById(R.id.auth_deal_check_proto)).setChecked(true);
        deal.findViewById(R.id.auth_deal_btn_comfirm).performClick();
        ShieldFixture.typePin(PIN);

        waitUntil("the answer", deal::isFinishing);
        // After acceptance the stored status is 1. The granted content begins with the grantee
        // name, then END, each followed by a comma, which is the same layout the API calls below
        // sign.
        AuthDetailResponse.AuthDetail now = hospitalApi().getAuthDetail(token(), id).blockingFirst().getBody();
        assertEquals(1, now.getStatus());
        assertTrue(now.getGrantContent().startsWith("李华," + END + ","));
    }

    /** Refused (with its reason, on the deal screen) or terminated, a grant can't be accepted; nor with a P7 over another text. */
    @Test
    public void aRefusedOrTerminatedGrantCannotBeAccepted() throws Exception {
        String id = applied();
        Activity deal = start(deal(id));
        waitUntil("the application", () -> "李华".equals(((TextView) deal.findViewById(R.id.auth_deal_tv_name)).getText().toString()));
        deal.findViewById(R.id.auth_deal_btn_refuse).performClick();
        Dialog refuse = ShadowDialog.getLatestDialog();
        ((TextView) refuse.findViewById(R.id.refuse_et_reason)).setText("请找科室主任");
        refuse.findViewById(R.id.dialog_tv_comfirm).performClick();
        waitUntil("the refusal", deal::isFinishing);
        AuthDetailResponse.AuthDetail refused = hospitalApi().getAuthDetail(token(), id).blockingFirst().getBody();
        // A refusal stores status 2 and the typed reason as the comment. A later accept on that id
        // then returns the refused message.
        assertEquals(2, refused.getStatus());
        assertEquals("请找科室主任", refused.getComment());
        assertEquals("该授权已拒绝,无法处理", hospitalApi().doAuthAccept(token(), id, "李华," + END + ",协议", "MA==", END).blockingFirst().getResult_msg());

        // applied() logs in again and ends as U1, so this second, still-open application belongs
        // to the same grantor.
        String open = applied();
        ShieldFixture.deviceCert("ca1");
        String p7 = ShieldFixture.shield(cb -> DunService.getInstance().signPkcs7WithUserName(UserDunUtil.getUserName("ca1"),
                SCCACertAlgType.SM2(), base64("另一段原文"), PIN, cb));
        cn.com.torromex.http.response.BaseResponse forged = hospitalApi().doAuthAccept(token(), open, "李华," + END + ",协议", p7, END).blockingFirst();
        // The P7 covers another text than the content sent, so the server answers with the
        // signature-check failure instead of accepting.
        assertEquals("签名验证失败", forged.getResult_msg());
        String text = "李华," + END + ",协议";
        String signed = ShieldFixture.shield(cb -> DunService.getInstance().signPkcs7WithUserName(UserDunUtil.getUserName("ca1"),
                SCCACertAlgType.SM2(), base64(text), PIN, cb));
        // Signed over exactly the sent text, the accept succeeds. After termination, the same
        // correct signature meets the terminated message.
        assertTrue(hospitalApi().doAuthAccept(token(), open, text, signed, END).blockingFirst().isSuccess());
        assertTrue(hospitalApi().doAuthTerminate(token(), open).blockingFirst().isSuccess());
        assertEquals("该授权已终止,无法处理", hospitalApi().doAuthAccept(token(), open, text, signed, END).blockingFirst().getResult_msg());
    }

    @Test
    public void theDetailShowsTheDocumentsSignedUnderTheGrantAndTheGrantorTerminatesIt() throws Exception {
        loginAs(U2);
        // U2 opens the seeded grant g4 directly, with index 0 as the deal screen is also given. g4
        // carries two signed documents: row 0 opens the PDF preview, row 1 the data preview.
        Intent intent = new Intent(context(), AuthDetailActivity.class).putExtra("authId", "g4").putExtra("index", 0);
        Activity detail = start(intent);
        ListView docs = detail.findViewById(R.id.auth_detail_lv);
        waitUntil("the documents", () -> docs.getAdapter().getCount() == 2);
        assertEquals("张明", ((TextView) detail.findViewById(R.id.auth_detail_tv_name)).getText().toString());
        assertEquals("心血管内科", ((TextView) detail.findViewById(R.id.auth_detail_tv_dept)).getText().toString());
        assertEquals("2099-12-31 23:59:59", ((TextView) detail.findViewById(R.id.auth_detail_tv_end)).getText().toString());
        row(docs, 0).performClick();
        assertEquals(PreViewPdfActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        row(docs, 1).performClick();
        assertEquals(PreViewDataActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        TextView end = detail.findViewById(R.id.auth_detail_tv_end_auth);
        assertEquals("终止授权", end.getText().toString());
        end.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_comfirm).performClick();
        // The label switches to the terminated text once the server answers. The disabled label
        // then keeps a second termination from being sent.
        waitUntil("the termination", () -> "已终止".equals(end.getText().toString()));
        assertEquals("授权已终止", ShadowToast.getTextOfLatestToast());
        assertFalse("a terminated grant is not terminated again", end.isEnabled());
    }

    @Test
    public void aColleagueScansTheQrAndItsGrantOpens() throws Exception {
        loginAs(U2);
        ShieldFixture.deviceCert("ca1");
        // The colleague's token and signer name are read before switching to U1, because loginAs
        // changes what token() returns.
        String colleague = token(), signer = UserDunUtil.getUserName("ca1");
        loginAs(U1);
        Activity qr = start(new Intent(context(), AuthQRActivity.class));
        String uid = shownQr(qr, null);

        // Scanning as the colleague reports the GRANT_APPLY type and the grant record the QR
        // stands for. Accepting that record with a signature over the grantor's name, END and the
        // agreement completes the grant.
        AnalysisResponse.Analysis scanned = scan(colleague, uid).getBody();
        assertEquals("GRANT_APPLY", scanned.getBusiType());
        String content = "张明," + END + ",协议";
        String p7 = ShieldFixture.shield(cb -> DunService.getInstance().signPkcs7WithUserName(signer, SCCACertAlgType.SM2(), base64(content), PIN, cb));
        assertTrue(hospitalApi().doAuthAccept(colleague, scanned.getGrantRecordId(), content, p7, END).blockingFirst().isSuccess());

        // The QR screen learns of the acceptance on its own and shows a result dialog. Its confirm
        // button opens the grant's detail with the scanned record id.
        waitUntil("the result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_comfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_comfirm).performClick();
        Intent detail = shadowOf(qr).getNextStartedActivity();
        assertEquals(AuthDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(scanned.getGrantRecordId(), detail.getStringExtra("authId"));
    }

    /** At the end of its countdown the screen asks for a new QR; the old one can no longer be scanned. */
    @Test
    public void anExpiredQrIsRenewed() throws Exception {
        loginAs(U2);
        String colleague = token();
        loginAs(U1);
        Activity qr = start(new Intent(context(), AuthQRActivity.class));
        String first = shownQr(qr, null);
        // The server clock moves 121 s while the main looper idles 120 s, so the screen's
        // countdown ends after the server already treats the first QR as expired.
        PlatformServer.advanceClock(Duration.ofSeconds(121));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        String second = shownQr(qr, first);
        // The first QR's status is "-1", and scanning it gives the expired message; only the
        // renewed uid still scans.
        assertEquals("-1", hospitalApi().doAuthQRCode(token(), first).blockingFirst().getBody().getStatus());
        assertEquals("二维码已过期", scan(colleague, first).getResult_msg());
        assertTrue(scan(colleague, second).isSuccess());
    }

    /** Saves the QR the screen shows (once it is another than {@code not}) to storage and reads its uid from the saved file. */
    private static String shownQr(Activity qr, String not) throws Exception {
        // Grants the all-files storage op, so that saving the QR image is allowed under
        // Robolectric.
        context().getSystemService(android.app.AppOpsManager.class).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), context().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        String[] uid = new String[1];
        // Each try clears the toasts, presses save and reads the saved path from the toast after
        // its prefix. It returns false until a save reports a path and the decoded uid differs
        // from not; with not null, any uid is accepted.
        waitUntil("the QR", () -> {
            ShadowToast.reset();
            qr.findViewById(R.id.auth_qr_tv_local).performClick();
            String saved = ShadowToast.getTextOfLatestToast();
            if (saved == null || !saved.startsWith("二维码保存在")) {
                return false;
            }
            uid[0] = qrText(new File(saved.substring("二维码保存在".length())));
            return !uid[0].equals(not);
        });
        return uid[0];
    }

    private static String qrText(File png) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(png);
            int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
            // The PNG's ARGB pixels are read row by row into one array, binarised, and decoded as
            // a QR code.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
            assertTrue(text, text.contains("f=ca&t="));
            // The uid is the text between the first "t=" and any later one, so the content must
            // carry the f=ca&t= marker checked above. Any failure to read or decode, checked ones
            // included, is thrown as an AssertionError.
            return text.split("t=")[1];
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the scanning side sends (HomeModel.doQrCodeAnalysis), as the user of token. */
    private static AnalysisResponse scan(String token, String uid) {
        // The body is the JSON object {"qrCodeUid": uid}, with uid inserted as it stands, and the
        // call is made with the given token, not the current login.
        return hospitalApi().doQrCodeAnalysis(token, okhttp3.RequestBody.create("{\"qrCodeUid\":\"" + uid + "\"}",
                okhttp3.MediaType.get("application/json"))).blockingFirst();
    }

    /**
     * The end time used in every application and inside every signed content text.
     */
    private static final String END = "2099-06-30 12:00:00";

    /** 李华 asks 张明 for his signing right until END; returns its id, logged in as 张明. */
    private static String applied() throws Exception {
        // The application goes through the API as U2. The new record is taken as the first entry
        // of U1's page-1, size-20 list, which on the fresh server holds only what the test made.
        loginAs(U2);
        assertTrue(hospitalApi().getAuthTee(token(), "o1", "u1", END).blockingFirst().isSuccess());
        loginAs(U1);
        return hospitalApi().getGrantRecord(token(), "o1", 1, 20).blockingFirst().getBody().getList().get(0).getId();
    }


    private static Intent deal(String id) {
        // index 0 is passed along with authId, as the detail screen is also opened.
        return new Intent(context(), AuthDealActivity.class).putExtra("authId", id).putExtra("index", 0);
    }

    private static String base64(String text) {
        // NO_WRAP keeps the Base64 on one line, and the text is encoded as UTF-8, so the signed
        // bytes are exactly those of the Java string.
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    /** Opens the screen's picker (AuthAddActivity) and hands back the colleague picked there. */
    private static void picked(Activity screen, int query, String userId, String name) {
        screen.findViewById(query).performClick();
        // getNextStartedActivityForResult removes the picker's intent, so the picker never opens;
        // the screen receives a single selected Signatory of o1 under the "result" extra, as
        // AuthAddActivity hands back.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        Signatory s = new Signatory();
        s.setUserId(userId);
        s.setUname(name);
        s.setOrgId("o1");
        s.setSelected(true);
        ArrayList<Signatory> list = new ArrayList<>();
        list.add(s);
        Intent result = new Intent().putExtra("result", list);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, result);
    }

    /** Opens the time picker of the field and picks this time next year. */
    private static void pickEndTime(Activity screen, int field) {
        screen.findViewById(field).performClick();
        // Idling the main looper lets the picker dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker year = firstYear(picker.getWindow().getDecorView());
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // setValue alone does not call the change listener, so the listener is called by hand. If
        // the current year is Y, it sets Y+1 and reports a change from Y to Y+1.
        year.setValue(next);
        shadowOf(year).getOnValueChangeListener().onValueChange(year, next - 1, next);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search returning the first NumberPicker under v, or null if there is none; the
     * first one found is taken to be the year.
     */
    private static NumberPicker firstYear(View v) {
        if (v instanceof NumberPicker) {
            return (NumberPicker) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = firstYear(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Opens the screen's certificate list once it has loaded and picks the first. */
    private static void pickCert(Activity screen, int field) throws InterruptedException {
        // The field is clicked on each try because the certificate dialog opens only once the
        // device certificates have loaded.
        waitUntil("the device certificates", () -> {
            screen.findViewById(field).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_list_lv) != null;
        });
        ListView certs = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv);
        row(certs, 0).performClick();
    }

    /** Pulls the list up to its end, as the refresh layout reports it (it has no footer view here). */
    private static void loadMore(com.scwang.smart.refresh.layout.SmartRefreshLayout layout) throws Exception {
        // The listener field is private to SmartRefreshLayout, so it is read by reflection and
        // called directly, in place of a pull gesture.
        java.lang.reflect.Field f = com.scwang.smart.refresh.layout.SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
        f.setAccessible(true);
        ((com.scwang.smart.refresh.layout.listener.OnLoadMoreListener) f.get(layout)).onLoadMore(layout);
    }

    private static ListView rows(Activity main, int count) throws InterruptedException {
        // The wait needs the list shown, its adapter set and exactly count rows. The view is
        // looked up again after waiting, so the returned list is the one the wait checked.
        waitUntil("the grant rows", () -> {
            ListView list = main.findViewById(R.id.auth_lv);
            return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return main.findViewById(R.id.auth_lv);
    }

    /** The list's row at position, as its adapter makes it (with its listeners). */
    private static View row(ListView list, int position) {
        // With a null convertView the adapter builds a fresh row, with the click listeners it
        // sets. The row is not attached to the list, but clicks on it still reach those listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }


}
