/*
 * Opens the app's screens under Robolectric with a signed-in user and checks that none of them
 * crashes. Each row of the table is started from a throwaway FragmentActivity host, either with a
 * plain intent or through the screen's own static starter. The intent the host records is then
 * used to build the real screen. check moves the main looper on until the first server data and
 * its callbacks have run, tears the screen down, and turns any stray off-thread or Rx error, or
 * any logged Json error, into a failure. MainActivity's tabs and two fragments go through the same
 * check, and all failures are reported together.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import cn.com.torromex.camera2.activity.CameraActivity;
import cn.com.torromex.camera2.activity.PhotoCropActivity;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.BiometricNonce;
import cn.com.torromex.health.entity.ElectBaseInfo;
import cn.com.torromex.health.entity.Licenses;
import cn.com.torromex.health.entity.LicensesBaseInfo;
import cn.com.torromex.health.entity.PreViewImage;
import cn.com.torromex.health.entity.ProtocolType;
import cn.com.torromex.health.entity.ScanDetail;
import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.http.response.AnalysisResponse;
import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.ElectOcrResponse;
import cn.com.torromex.health.mvp.ui.activity.*;
import cn.com.torromex.health.mvp.ui.fragment.PersonalFragment;
import cn.com.torromex.health.mvp.ui.fragment.SignatureFragment;
import cn.com.torromex.util.SPUtil;
import com.google.gson.Gson;
import com.huawei.hms.hmsscankit.ScanInputActivity;
import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Opens every screen of the manifest and every fragment the app hosts, signed in, and checks none crashes. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    /** Errors that never reach the main looper: undeliverable Rx errors and background-thread crashes. */
    private final List<Throwable> stray = new CopyOnWriteArrayList<>();

    /**
     * Runs before each test. It signs in, then sends undeliverable RxJava errors and uncaught
     * exceptions from other threads into stray. check can then blame the screen that caused them,
     * even though such errors never reach the test thread by themselves.
     */
    @Before
    public void signIn() throws Exception {
        loginAs("13800000002");
        RxJavaPlugins.setErrorHandler(stray::add);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (!t.getName().startsWith("platform")) { // the replacement server's threads are not the app
                stray.add(e);
            }
        });
    }

    /**
     * Runs after each test and puts the process-wide Rx and thread handlers back to their
     * defaults, so this test's handlers don't stay in place for later tests in the same JVM.
     */
    @After
    public void release() {
        RxJavaPlugins.setErrorHandler(null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void everyScreenOpensAndTakesItsFirstDataWithoutCrashing() throws Exception {
        // Each row holds the activity class and how to start it. null means a plain explicit
        // intent. Otherwise it is a lambda that calls the screen's own starter with the extras it
        // needs, built from the sample objects further down. ElectApplyActivity appears twice so
        // that both its start and its startUpdate paths are opened.
        List<Object[]> rows = Arrays.asList(
                row(AccountActivity.class, null), row(ActivateActivity.class, null), row(AuthActivity.class, null),
                row(AuthAddActivity.class, h -> AuthAddActivity.startForResult(h, 2005)),
                row(AuthApplyActivity.class, null),
                row(AuthDealActivity.class, h -> AuthDealActivity.start(h, "g2", 1)),
                row(AuthDetailActivity.class, h -> AuthDetailActivity.start(h, "g1", 1)),
                row(AuthInviteActivity.class, null), row(AuthQRActivity.class, null), row(AutoSignActivity.class, null),
                row(CertActivity.class, null),
                row(CertAgreeActivity.class, h -> CertAgreeActivity.start(h, "证书新办", 2, "1年", "示例云证书服务")),
                row(CertApplyActivity.class, null),
                row(CertStateActivity.class, h -> CertStateActivity.start(h, "ca1", "1")),
                row(ChangePhoneActivity.class, null), row(ChangePwdActivity.class, null),
                row(CloudCertActivity.class, null), row(CloudCertApplyActivity.class, null),
                row(CloudCertStateActivity.class, h -> CloudCertStateActivity.start(h, "ca2", "1")),
                row(DunCertActivity.class, null), row(DunCertApplyActivity.class, null),
                row(DunCertStateActivity.class, h -> DunCertStateActivity.start(h, "ca1", "1", "123456")),
                row(DunScanCertActivity.class, h -> DunScanCertActivity.start(h, analysis("SIGN"))),
                row(ElectApply1Activity.class, h -> ElectApply1Activity.start(h, ocr(), category())),
                row(ElectApplyActivity.class, ElectApplyActivity::start),
                row(ElectApplyActivity.class, ElectApplyActivity::startUpdate),
                row(ElectApplyNoActivity.class, ElectApplyNoActivity::start),
                row(ElectApplyStateActivity.class, h -> ElectApplyStateActivity.start(h, ElectBaseInfo.builder().status(1)
                        .remark("审核中").name("医师执业证书").realName("李华").level("1").categoryCode("DOCTOR").build())),
                row(ElectUpdateActivity.class, h -> ElectUpdateActivity.start(h, baseInfo())),
                row(ElectUploadActivity.class, ElectUploadActivity::start),
                row(FaceActivity.class, null), row(FaceLoginActivity.class, withNonce(FaceLoginActivity.class)),
                row(FingerActivity.class, null), row(FingerLoginActivity.class, withNonce(FingerLoginActivity.class)),
                row(ForgetPwdActivity.class, null),
                row(HospitalActivity.class, h -> HospitalActivity.start(h, token())),
                row(LicenseOrgScanActivity.class, h -> LicenseOrgScanActivity.start(h, scan("organization"))),
                row(LicensePersonalScanActivity.class, h -> LicensePersonalScanActivity.start(h, scan("personal"))),
                row(LicensesActivity.class, h -> LicensesActivity.start(h, 1)),
                row(LicensesApplyActivity.class, null),
                row(LicensesDetailActivity.class, h -> LicensesDetailActivity.start(h, "l1", "123456")),
                row(LicensesPwdActivity.class, h -> LicensesPwdActivity.start(h, "l1")),
                row(LicensesStateActivity.class, h -> LicensesStateActivity.start(h, "f1", "医师执业证书", "DOCTOR")),
                row(LogDetailsActivity.class, h -> LogDetailsActivity.start(h, "T202406021540001")),
                row(LoginActivity.class, null), row(LoginCertActivity.class, null), row(LoginSmsActivity.class, null),
                row(LogoutActivity.class, null),
                row(MineInfoActivity.class, h -> MineInfoActivity.start(h, false)),
                row(PasswordActivity.class, h -> PasswordActivity.startCert(h, "ca2", "1")),
                row(PersonalInfoActivity.class, h -> PersonalInfoActivity.start(h, false)),
                row(PhotoManagerActivity.class, h -> PhotoManagerActivity.start(h, licenses())),
                row(PinActivity.class, null), row(PinChangeActivity.class, null), row(PinFreeActivity.class, null),
                row(PinResetActivity.class, null),
                row(PreDetailActivity.class, h -> PreDetailActivity.start(h, image(h), new ArrayList<>(Arrays.asList(image(h))))),
                row(PreViewDataActivity.class, h -> PreViewDataActivity.start(h, signData(1))),
                row(PreViewPdfActivity.class, h -> PreViewPdfActivity.start(h, signData(2))),
                row(ProtoManagerActivity.class, null),
                row(QRActivity.class, h -> QRActivity.start(h, "doc5")),
                row(RealNameActivity.class, null), row(RegistActivity.class, null),
                row(ScanAuthActivity.class, h -> ScanAuthActivity.start(h, "g2")),
                row(ScanAutoSignActivity.class, null),
                row(ScanCertActivity.class, h -> ScanCertActivity.start(h, analysis("CAAPPSIGN"))),
                row(ScanLicencesActivity.class, h -> ScanLicencesActivity.start(h, analysis("ElECSIGN"))),
                row(ScanPdfActivity.class, h -> ScanPdfActivity.start(h, analysis("PDFCERTSIGN"))),
                row(ScanPinFreeActivity.class, null), row(SignActivity.class, null), row(SignApplyActivity.class, null),
                row(SignManageActivity.class, null), row(SignatureActivity.class, null), row(SignetActivity.class, null),
                row(SignetApplyActivity.class, null), row(SplashActivity.class, null), row(VersionActivity.class, null),
                row(WebActivity.class, h -> WebActivity.start(h, "用户服务协议", ProtocolType.USERSERVICE)),
                row(ScanInputActivity.class, null),
                row(CameraActivity.class, CameraActivity::start),
                row(PhotoCropActivity.class, h -> PhotoCropActivity.start(h, image(h).getPath())));
        // Failures are collected instead of thrown, so one broken screen doesn't hide the others.
        // The test fails only once, at the end, listing them all.
        List<String> failures = new ArrayList<>();
        for (Object[] row : rows) {
            String name = ((Class<?>) row[0]).getSimpleName();
            try {
                // Each row gets a fresh, fully set-up host. Starting an activity from it only
                // records the intent in Robolectric and launches nothing, so the screen itself is
                // built afterwards from that recorded intent.
                FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                // The cast is unchecked because rows are stored as Object[]. Index 1 is either
                // null or the starter that row() put there.
                @SuppressWarnings("unchecked") Consumer<Activity> start = (Consumer<Activity>) row[1];
                if (start == null) {
                    host.startActivity(new Intent(host, (Class<?>) row[0]));
                } else {
                    start.accept(host);
                }
                // getNextStartedActivity takes the intent the host recorded, with the extras the
                // starter put in. setup() then runs the screen through create, start and resume
                // before check waits for its data.
                check(name, Robolectric.buildActivity((Class<? extends Activity>) row[0], shadowOf(host).getNextStartedActivity()).setup(), null);
            } catch (Throwable e) {
                // Throwable is caught, not just Exception, so AssertionErrors raised by check and
                // Errors thrown by the app are also recorded.
                failures.add(describe(name, e));
            }
        }
        // the tabs MainActivity hosts, each through its bottom navigation item
        try {
            // MainActivity is built directly. The consumer clicks each bottom navigation item in
            // turn and settles after each click, so every tab's fragment is created and loads its
            // data while the activity is live.
            check("MainActivity", Robolectric.buildActivity(MainActivity.class).setup(), main -> {
                for (int tab : new int[]{R.id.main_signature, R.id.main_auth, R.id.main_log, R.id.main_own, R.id.main_home}) {
                    main.findViewById(tab).performClick();
                    settle();
                }
            });
        } catch (Throwable e) {
            failures.add(describe("MainActivity tabs", e));
        }
        // the older tab fragments MainActivity no longer hosts
        for (Fragment fragment : new Fragment[]{SignatureFragment.getInstance(), PersonalFragment.getInstance()}) {
            try {
                // Each fragment is added to the android.R.id.content of a bare FragmentActivity
                // with commitNow. Its view is therefore created synchronously, before check
                // settles the looper.
                check(fragment.getClass().getSimpleName(), Robolectric.buildActivity(FragmentActivity.class).setup(),
                        host -> ((FragmentActivity) host).getSupportFragmentManager().beginTransaction()
                                .add(android.R.id.content, fragment).commitNow());
            } catch (Throwable e) {
                failures.add(describe(fragment.getClass().getSimpleName(), e));
            }
        }
        // The message gives the count, then one line per failure in the form built by describe.
        if (!failures.isEmpty()) {
            fail(failures.size() + " screen(s) crashed:\n" + String.join("\n", failures));
        }
    }

    /** The screen, the error and where in the app's code it was thrown. */
    private static String describe(String name, Throwable e) {
        // AssertionErrors thrown by check carry the real error as their cause, so that cause is
        // reported instead; root then walks down to the innermost cause. Example:
        // AssertionError(cause RuntimeException(cause IOException)) gives t = the RuntimeException
        // and root = the IOException. check's Json AssertionError has no cause, so it is reported
        // as it is.
        Throwable t = e instanceof AssertionError && e.getCause() != null ? e.getCause() : e, root = t;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        // Picks the first stack frame whose class lies under the app's package prefix. If the
        // trace has no such frame, nothing is appended.
        String at = Arrays.stream(t.getStackTrace()).filter(f -> f.getClassName().startsWith("cn.com.torromex"))
                .findFirst().map(f -> " at " + f).orElse("");
        // When root is t itself there is no deeper cause, so the cause suffix is left off.
        return name + ": " + t + at + (root == t ? "" : " (cause: " + root + ")");
    }

    /**
     * Packs the class and the starter into one Object[] so the table can mix both types. Index 0
     * is the class; index 1 is the starter or null.
     */
    private static Object[] row(Class<? extends Activity> cls, Consumer<Activity> start) {
        return new Object[]{cls, start};
    }

    /** Lets the first data arrive and its callbacks run, then closes the screen. */
    private void check(String name, ActivityController<? extends Activity> screen, Consumer<Activity> use) {
        // The finally block clears stray and the log whether or not this screen failed. Without
        // it, one screen's leftovers would fail the next row.
        try {
            // Settling first lets the screen's first data and callbacks arrive before use acts on
            // the screen.
            settle();
            if (use != null) {
                use.accept(screen.get());
                settle();
            }
            // Pausing, stopping and destroying runs those lifecycle callbacks, so crashes inside
            // them surface before the checks below.
            screen.pause().stop().destroy();
            // Only the first stray error is attached as the cause. describe then unwraps it to
            // report the real error.
            if (!stray.isEmpty()) {
                throw new AssertionError(name + " failed off the main thread", stray.get(0));
            }
            // the presenters log each failed call under "error"; a Json one is a server answer the app cannot read
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("error")) {
                // Any "error" log that contains Json fails the screen, even though the app caught
                // the error itself. Other error logs are tolerated.
                if (item.msg.contains("Json")) {
                    throw new AssertionError("unreadable server answer: " + item.msg);
                }
            }
        } finally {
            stray.clear();
            ShadowLog.clear();
        }
    }

    /**
     * Alternates six rounds: the main looper's clock moves 50 ms, then the test sleeps 50 ms of
     * real time. Responses from background threads can post back, and their main-thread callbacks
     * and short delays can run. That gives about 300 ms on each clock in total. The final idle
     * runs whatever is already due, without moving time further.
     */
    private static void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Face and fingerprint login open only once a login nonce is stored (when the user turned them on). */
    private static Consumer<Activity> withNonce(Class<? extends Activity> cls) {
        return h -> {
            // Stores a nonce under the key Config gives, right before the start, because these
            // login screens open only once such a nonce is present.
            SPUtil.put(Config.getFreeNonce(), new BiometricNonce("13800000002", "n1"));
            h.startActivity(new Intent(h, cls));
        };
    }

    /** The app's objects as the server's JSON gives them (Gson, as the app reads them). */
    private static <T> T json(String json, Class<T> cls) {
        // Gson's fromJson reads leniently, which lets the single-quoted values and unquoted keys
        // in the strings below parse.
        return new Gson().fromJson(json, cls);
    }

    /** The seed user's waiting document doc5, as the Sign tab lists it (1: structured data, 2: PDF). */
    private static SignData signData(int dataType) {
        // dataType picks the preview screen: 1 is used for PreViewDataActivity and 2 for
        // PreViewPdfActivity. dataContent carries a JSON array inside an escaped string.
        return json("{id:'doc5',dataType:" + dataType + ",docTypeCode:'EMR',docTypeName:'电子病历',patientName:'何静',"
                + "patientAge:'27',patientSex:'0',signStatus:1,processStatus:2,valid:1,fileName:'护理记录',pageTotal:1,"
                + "fileUid:'f-doc5',caId:'ca2',createTime:'1717374600000',dataContent:'[{\"key\":\"护理记录\",\"value\":\"生命体征平稳\"}]'}", SignData.class);
    }

    /** A scanned QR code as the server's analysis returns it. */
    private static AnalysisResponse.Analysis analysis(String busiType) {
        // busiType is inserted as given. Each scan row passes the code its screen expects, while
        // the rest of the answer stays the same.
        return json("{busiType:'" + busiType + "',dataType:'1',appId:'app1',dataBaseId:'doc5',toSign:'doc5',qrCodeUid:'qr1',"
                + "fileUid:'f-doc5',pageTotal:1,enableAutoSign:'0',enablePwdFree:'0'}", AnalysisResponse.Analysis.class);
    }

    private static ScanDetail scan(String userType) {
        // The license scan rows differ only in userType: organization for the org screen, personal
        // for the personal screen.
        return ScanDetail.builder().id("l1").dataType("ElECLICENSE").userType(userType).ciId("ci1").build();
    }

    /**
     * Shared by baseInfo, which parses it alone, and by licenses, which embeds it as the nested
     * baseInfo. Both therefore describe the same record.
     */
    private static final String BASE_INFO = "{id:'b1',userId:'u2',category:'医师执业证书',code:'DOCTOR',doctorName:'李华',"
            + "doctorIdcard:'510104199203154321',photoUid:'f1',status:1}";

    private static LicensesBaseInfo baseInfo() {
        return json(BASE_INFO, LicensesBaseInfo.class);
    }

    private static Licenses licenses() {
        return json("{id:'l1',userId:'u2',orgId:'o1',name:'医师执业证书',category:'医师执业证书',categoryCode:'DOCTOR',"
                + "photoUid:'f1',photoStatus:1,baseInfo:" + BASE_INFO + "}", Licenses.class);
    }

    private static ElectOcrResponse ocr() {
        // The fields sit under body, next to success:true, the way the response is parsed.
        return json("{success:true,body:{baseInfoId:'b1',photoUid:'f1',category:'医师执业证书',code:'110510000000001',realName:'李华',"
                + "sex:'女',nation:'汉族',birthday:'1992-03-15',issueTime:'2020-01-01',endTime:'2030-01-01'}}", ElectOcrResponse.class);
    }

    private static CategoryResponse.Category category() {
        return json("{name:'医师执业证书',code:'DOCTOR'}", CategoryResponse.Category.class);
    }

    /** A picture on the phone, as the picker or camera hands it over. */
    private static PreViewImage image(Activity h) {
        // Each call writes photo.png in the cache directory again, overwriting the last one, so
        // every call returns the same path. The PreDetailActivity row calls it twice, and both
        // images point at one file.
        File file = new File(h.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return PreViewImage.builder().index(0).path(file.getPath()).build();
    }
}
