/*
 * Drives the Home tab's scan button with codes created by PlatformServer, then follows the screen
 * each code is sent to and checks what the server recorded as that code's answer. scan feeds text
 * into the scanner activity and hands its result back to main; scanned and opened then take the
 * next started activity and check its class. freshServer restarts the server before every test so
 * earlier records do not carry over. qrAnswer reads an answer back, and answer flattens chosen
 * fields into one space-separated string for a single assertEquals. Some tests call the API
 * directly through check and getToSignCheck to test server rules without the UI.
 */
package cn.com.torromex.health;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.com.torromex.health.entity.ScanDetail;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.ScanLoginSignResponse;
import cn.com.torromex.health.http.response.UserOrgResponse.UiConfig;
import cn.com.torromex.health.http.response.UserOrgResponse.UserOrg;
import cn.com.torromex.health.mvp.ui.activity.DunScanCertActivity;
import cn.com.torromex.health.mvp.ui.activity.LicenseOrgScanActivity;
import cn.com.torromex.health.mvp.ui.activity.LicensePersonalScanActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.mvp.ui.activity.ScanAuthActivity;
import cn.com.torromex.health.mvp.ui.activity.ScanAutoSignActivity;
import cn.com.torromex.health.mvp.ui.activity.ScanCertActivity;
import cn.com.torromex.health.mvp.ui.activity.ScanLicencesActivity;
import cn.com.torromex.health.mvp.ui.activity.ScanPdfActivity;
import cn.com.torromex.health.mvp.ui.activity.ScanPinFreeActivity;
import cn.com.torromex.health.mvp.ui.fragment.HomeFragment;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import platform.PlatformServer;

import static cn.com.torromex.health.ShieldFixture.PIN;
import static cn.com.torromex.health.ShieldFixture.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR codes made by the web side (the server), scanned on the Home tab and answered. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestBase {

    /** The shield's keys live in the app's storage, which each test starts without: so does the server's record of them. */
    @Before
    public void freshServer() throws Exception {
        // Restarts the server so no code, certificate or answer from an earlier test remains.
        PlatformServer.stop();
        PlatformServer.start(18080);
    }

    /** o1 with two cloud certificates; a web login with the PIN, PIN-free turned on from the offer, then web data signed by the chosen one without the PIN. */
    @Test
    public void aCloudCertificateLogsTheWebInWithThePinThenPinFree() throws Exception {
        loginAs("13800000001");
        // Clears the children of every UI config entry whose value is Cert and writes the list
        // back before MainActivity starts, so the app reads the changed config.
        List<UiConfig> ui = SPUtil.getList("UICONFIG", UiConfig.class);
        ui.stream().filter(c -> "Cert".equals(c.getValue())).forEach(c -> c.setChildren(Collections.emptyList()));
        SPUtil.put("UICONFIG", ui);
        // Two cloud certificates; the assertions below expect row 0 to answer with the first (ca1)
        // and row 1 with the second (ca2).
        String cert = CloudFixture.cloudCert("ca1"), other = CloudFixture.cloudCert("ca2");
        Activity main = start(new Intent(context(), MainActivity.class));

        String login = PlatformServer.qrCode("LOGIN", Collections.emptyMap());
        Activity screen = scanned(main, login, ScanCertActivity.class);
        certRow(screen, 0).performClick();
        typePin(PIN);
        waitUntil("the web login", () -> PlatformServer.qrAnswer(login) != null);
        // answer joins the fields with spaces, so the login should read "u1 PIN " followed by the
        // ca1 certificate id.
        assertEquals("u1 PIN " + cert, answer(login, "userId", "how", "certId"));
        waitUntil("the offers", () -> screen.isFinishing());
        // After login, next(screen) yields the PIN-free offer, and the other started intent is
        // checked to be the auto-sign offer, which acceptAutoSign runs later.
        Activity offer = next(screen);
        assertTrue(offer instanceof ScanPinFreeActivity);
        Intent autoSignOffer = shadowOf(screen).getNextStartedActivity();
        assertEquals("offered first", ScanAutoSignActivity.class.getName(), autoSignOffer.getComponent().getClassName());
        ((CheckBox) offer.findViewById(R.id.scan_pin_free_check_proto)).setChecked(true);
        // Waits until the period field is disabled, meaning o1 fixes the period, and until the
        // agreement text has loaded into the screen's mContent field.
        waitUntil("o1's fixed period and the agreement", () -> !offer.findViewById(R.id.scan_pin_free_tv_time).isEnabled()
                && ReflectionHelpers.getField(offer, "mContent") != null);
        offer.findViewById(R.id.scan_pin_free_tv_submit).performClick();
        typePin(PIN);
        waitUntil("PIN-free on", offer::isFinishing);

        acceptAutoSign(autoSignOffer);

        // Calls onResume directly so the Home tab refreshes and stores USERORG, where active 1
        // means PIN-free is on.
        HomeFragment.getInstance().onResume();
        waitUntil("PIN-free on, as the Home tab reads it back", () -> SPUtil.get("USERORG", UserOrg.class).getActive() == 1);
        String sign = PlatformServer.qrCode("CAAPPSIGN", Collections.emptyMap());
        Activity signing = scanned(main, sign, ScanCertActivity.class);
        // Waits for the screen's isFree field to become true, so tapping a row leads to the
        // confirm dialog instead of a PIN pad.
        waitUntil("the web application's PIN-free answer", () -> ReflectionHelpers.<Boolean>getField(signing, "isFree"));
        certRow(signing, 1).performClick();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.auth_login_tv_comfirm);
        assertEquals("确认签署", confirm.getText().toString());
        confirm.performClick();
        waitUntil("the web data signed", () -> PlatformServer.qrAnswer(sign) != null);
        assertEquals("the certificate chosen", "u1 PIN-free " + other, answer(sign, "userId", "how", "certId"));
        // Beyond the recorded fields, the answer must carry a non-empty signature.
        assertTrue(PlatformServer.qrAnswer(sign).get("signature").length() > 0);
    }

    /** The kinds that belong to other areas open their screens: a colleague's grant request, licence login, a licence's own QR. */
    @Test
    public void grantAndLicenceCodesOpenTheirScreens() throws Exception {
        loginAs("13800000001");
        Activity main = start(new Intent(context(), MainActivity.class));
        scan(main, PlatformServer.qrCode("GRANT_APPLY", Collections.emptyMap()));
        // The grant request code carries the id "g1" into ScanAuthActivity as dataBaseId.
        Intent grant = opened(main, ScanAuthActivity.class);
        assertEquals("g1", grant.getStringExtra("dataBaseId"));
        scan(main, PlatformServer.qrCode("ElECLOGIN", Collections.emptyMap()));
        opened(main, ScanLicencesActivity.class);
        // Licence codes are written out by hand: userType chooses the personal or the organization
        // screen, and id is passed through in the ScanDetail extra.
        scan(main, "http://127.0.0.1:18080/ci?f=ca&userType=personal&dataType=1&id=7&ciId=9");
        assertEquals("7", ((ScanDetail) opened(main, LicensePersonalScanActivity.class).getSerializableExtra("ScanDetail")).getId());
        scan(main, "http://127.0.0.1:18080/ci?f=ca&userType=organization&dataType=1&id=8");
        opened(main, LicenseOrgScanActivity.class);
    }

    /**
     * o1 with mobile certificates; the shield signs the web login (P7), the auto-sign agreement the
     * login offers (P7) and the web's PDF (P1), which the server verifies.
     */
    @Test
    public void theMobileShieldSignsTheWebLoginAndAPdf() throws Exception {
        loginAs("13800000001");
        String cert = ShieldFixture.deviceCert("ca1");
        Activity main = start(new Intent(context(), MainActivity.class));

        String login = PlatformServer.qrCode("LOGIN", Collections.emptyMap());
        // With a device certificate, a login code goes to DunScanCertActivity, which asks for the
        // PIN on the shield's pad.
        Activity screen = scanned(main, login, DunScanCertActivity.class);
        waitUntil("the PIN pad", () -> ShieldFixture.pinPad() != null);
        typePin(PIN);
        waitUntil("the web login", screen::isFinishing);
        assertEquals("device " + cert + " APPSIGNLOGIN", answer(login, "how", "certId", "signType"));
        Intent autoSignOffer;
        // Takes started intents off the list until it reaches the auto-sign offer, skipping any
        // other screens the login started.
        do {
            autoSignOffer = shadowOf(screen).getNextStartedActivity();
        } while (!ScanAutoSignActivity.class.getName().equals(autoSignOffer.getComponent().getClassName()));
        acceptAutoSign(autoSignOffer);

        // dataType pdf and fileUid make the server issue a PDF signing code, which is answered
        // with signType APPSIGNH5PDF.
        String pdf = PlatformServer.qrCode("CAAPPSIGN", Map.of("dataType", "pdf", "fileUid", "scanpdf1"));
        scanned(main, pdf, DunScanCertActivity.class);
        waitUntil("the PIN pad", () -> ShieldFixture.pinPad() != null);
        typePin(PIN);
        waitUntil("the signed PDF", () -> PlatformServer.qrAnswer(pdf) != null);
        assertEquals("device " + cert + " APPSIGNH5PDF", answer(pdf, "how", "certId", "signType"));
    }

    /** A PDF from the web, signed with the PIN by the cloud certificate. */
    @Test
    public void aScannedPdfIsSignedWithThePin() throws Exception {
        loginAs("13800000001");
        String cert = CloudFixture.cloudCert("ca1");
        Activity main = start(new Intent(context(), MainActivity.class));
        String code = PlatformServer.qrCode("PDFCERTSIGN", Collections.emptyMap());
        Activity screen = scanned(main, code, ScanPdfActivity.class);
        screen.findViewById(R.id.scan_pdf_tv_sign).performClick();
        typePin(PIN);
        waitUntil("the signed PDF", () -> PlatformServer.qrAnswer(code) != null);
        assertEquals("u1 PIN " + cert, answer(code, "userId", "how", "certId"));
        waitUntil("the screen closed", screen::isFinishing);
    }

    /** A code is answered once and within its life; a wrong PIN answers nothing. */
    @Test
    public void aCodeIsAnsweredOnceInItsLifeAndOnlyWithThePin() throws Exception {
        loginAs("13800000001");
        CloudFixture.cloudCert("ca1");
        Activity main = start(new Intent(context(), MainActivity.class));
        // Two codes: the first is answered directly through the API, and the second is left open
        // to expire later.
        String used = PlatformServer.qrCode("LOGIN", Collections.emptyMap()), old = PlatformServer.qrCode("LOGIN", Collections.emptyMap());
        // A wrong PIN is refused and leaves the code without an answer, so the right PIN can still
        // answer it.
        assertEquals("PIN码错误", check(used, "654321").getResult_msg());
        assertNull(PlatformServer.qrAnswer(used));
        assertTrue(check(used, PIN).isSuccess());
        // An empty PIN is refused because PIN-free signing is off, and the code stays open.
        assertEquals("未开启免密签名,请输入证书密码", check(old, "").getResult_msg());

        // Scanning the already answered code is refused with the server's used-code message.
        scan(main, used);
        waitUntil("the refusal", () -> "二维码已使用".equals(ShadowToast.getTextOfLatestToast()));
        // Moving the server clock on six minutes puts the open code past its life, so scanning it
        // is refused as expired.
        PlatformServer.advanceClock(Duration.ofMinutes(6));
        scan(main, old);
        waitUntil("the refusal", () -> "二维码已过期,请刷新后重新扫码".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal started a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A P7 made by another shield key than the certificate named is refused, and the code stays open. */
    @Test
    public void aSignatureByAnotherKeyIsRefused() throws Exception {
        loginAs("13800000001");
        ShieldFixture.deviceCert("ca1");
        ShieldFixture.deviceCert("ca2");
        String code = PlatformServer.qrCode("LOGIN", Collections.emptyMap());
        // The code's uid is the text after "t=". For example, a code ending in "t=abc" gives
        // "abc".
        String uid = code.substring(code.indexOf("t=") + 2), token = token();
        Api api = api();
        ScanLoginSignResponse toSign = api.getToSign(token, uid, "o1").blockingFirst();
        String[] p7 = new String[2];
        // Signs the same to-sign data with each key under the same PIN: p7[0] by ca1 and p7[1] by
        // ca2.
        for (int i = 0; i < 2; i++) {
            String user = UserDunUtil.getUserName(i == 0 ? "ca1" : "ca2");
            p7[i] = ShieldFixture.shield(cb -> DunService.getInstance().signPkcs7WithUserName(user, SCCACertAlgType.SM2(),
                    toSign.getBody().getToSign(), PIN, cb));
        }
        String ca1User = UserDunUtil.getUserName("ca1");
        // Submits the ca2 signature under the ca1 user name. It must be refused and leave the code
        // unanswered before ca1's own signature is accepted.
        BaseResponse wrong = api.getToSignCheck(token, uid, "o1", DeviceUtil.getDeviceID(), ca1User, p7[1], "APPSIGNLOGIN").blockingFirst();
        assertEquals("签名验证失败", wrong.getResult_msg());
        assertNull(PlatformServer.qrAnswer(code));
        assertTrue(api.getToSignCheck(token, uid, "o1", DeviceUtil.getDeviceID(), ca1User, p7[0], "APPSIGNLOGIN").blockingFirst().isSuccess());
    }

    /** A code not the platform's, one the server does not know, and a cancelled scan. */
    @Test
    public void unknownCodesAndACancelledScanGiveTheScreensMessages() throws Exception {
        loginAs("13800000001");
        Activity main = start(new Intent(context(), MainActivity.class));
        // A code not made by the platform is refused at once without a wait. The unknown uid below
        // needs a wait because the server decides it.
        scan(main, "https://shop.example/item?id=1");
        assertEquals("未知二维码", ShadowToast.getTextOfLatestToast());
        scan(main, "http://127.0.0.1:18080/qr?f=ca&t=nosuchcode");
        waitUntil("the refusal", () -> "未知二维码".equals(ShadowToast.getTextOfLatestToast()));
        // A null text leaves the scanner with back, which the Home tab reports as a cancelled
        // scan.
        scan(main, null);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The certificate list's row, once the list has come. */
    /** Agrees to the auto-sign offer and confirms with the PIN: auto-sign is then on in o1 at the server. */
    private static void acceptAutoSign(Intent offer) throws Exception {
        Activity autoSign = start(offer);
        ((CheckBox) autoSign.findViewById(R.id.scan_auto_sign_check_proto)).setChecked(true);
        waitUntil("the auto-sign agreement", () -> ReflectionHelpers.getField(autoSign, "mContent") != null);
        autoSign.findViewById(R.id.scan_auto_sign_tv_submit).performClick();
        typePin(PIN);
        waitUntil("auto-sign on", autoSign::isFinishing);
        // Checks at the server that auto-sign is now active in o1.
        assertEquals(1, api().getAutoSignInfo(token(), "o1")
                .blockingFirst().getBody().getActive());
    }

    private static View certRow(Activity screen, int row) throws InterruptedException {
        ListView list = screen.findViewById(R.id.scan_cert_list_view);
        // Waits until the adapter holds more than row items, then populates the ListView so
        // getChildAt returns a real row view.
        waitUntil("the certificates", () -> list.getAdapter().getCount() > row);
        shadowOf(list).populateItems();
        return list.getChildAt(row);
    }

    /** The Intent of the screen the Home tab dispatched the scan to, which must be this one. */
    private static Intent opened(Activity main, Class<? extends Activity> screen) throws Exception {
        // Peeks first so the wait does not consume the intent, then takes it off the list.
        waitUntil("the dispatch", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Scans the code and starts the screen the Home tab dispatched it to. */
    private static Activity scanned(Activity main, String text, Class<? extends Activity> screen) throws Exception {
        scan(main, text);
        // Waits until the dispatch has started a screen, since next(main) needs one to be there.
        waitUntil("the dispatch", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity a = next(main);
        assertEquals(screen, a.getClass());
        return a;
    }

    /** Taps scan on the Home tab (camera allowed), types the code's text into the scanner stand-in (null: leaves it with back) and hands its answer back. */
    private static void scan(Activity main, String text) throws Exception {
        // Grants camera and storage permission so tapping scan goes straight to the scanner.
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Drains previously started intents so the intents read below belong to this tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started before (Robolectric keeps one list for the app)
        }
        tap(main.findViewById(R.id.home_scan));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // Also takes one entry off the plain started list, so later checks for a started screen
        // skip the scanner.
        shadowOf(main).getNextStartedActivity();
        Activity scanner = start(asked.intent);
        if (text == null) {
            scanner.onBackPressed();
        } else {
            // The scanner form is the first child of the content view: child 1 is the text field
            // and child 2 the submit control.
            ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(1)).setText(text);
            form.getChildAt(2).performClick();
        }
        assertTrue(scanner.isFinishing());
        // Delivers the scanner's result code and intent back to main as the answer to the request
        // it started.
        shadowOf(main).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static BaseResponse check(String code, String pin) {
        // Builds the JSON body by concatenation, using the uid after "t=", the given PIN and org
        // o1.
        String body = "{\"qrCodeUid\":\"" + code.substring(code.indexOf("t=") + 2) + "\",\"pin\":\"" + pin + "\",\"orgId\":\"o1\"}";
        return api().doQrCodeCheck(token(),
                RequestBody.create(body, MediaType.get("application/json"))).blockingFirst();
    }

    private static String answer(String code, String... fields) {
        Map<String, String> a = PlatformServer.qrAnswer(code);
        StringBuilder out = new StringBuilder();
        for (String f : fields) {
            // A field missing from the answer appears as "null" in the joined string.
            out.append(out.length() == 0 ? "" : " ").append(a.get(f));
        }
        return out.toString();
    }
}
