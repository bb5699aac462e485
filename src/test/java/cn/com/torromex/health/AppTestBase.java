package cn.com.torromex.health;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.LoginResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import platform.PlatformServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it launches under Robolectric, against the replacement platform server on this
 * machine (the port of the app's domain setting).
 */
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        PlatformServer.start(18080);
    }

    /** Each test class starts from the seed state. */
    @AfterClass
    public static void stopServer() {
        PlatformServer.stop();
    }

    /** The screens start() opened; the app's tab fragments are singletons, so each test closes its screens. */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /**
     * Lets the app's calls still on their way end in this test (else their answers would reach the
     * next test's stored login), then closes the screens the test started.
     */
    @After
    public void closeScreens() throws InterruptedException {
        letCallsEnd();
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            STARTED.get(i).pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** Lets the app's calls on their way end, for up to 5 s, as a person waits for the screen. */
    protected static void letCallsEnd() throws InterruptedException {
        okhttp3.Dispatcher calls = ((OkHttpClient) RetrofitUtils.getRetrofit().callFactory()).dispatcher();
        for (int i = 0, quiet = 0; quiet < 3 && i < 70; i++, quiet = calls.runningCallsCount() == 0 ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, as the home screen would. */
    protected static Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
        STARTED.add(screen);
        return screen.get();
    }

    /**
     * Starts the activity that {@code from} asked for last; as the system does, an open screen whose
     * launch mode is singleTask is brought back with the intent instead.
     */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        if (context().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityController<? extends Activity> open : STARTED) {
                if (open.get().getClass().getName().equals(intent.getComponent().getClassName()) && !open.get().isFinishing()) {
                    return open.pause().stop().restart().newIntent(intent).resume().get();
                }
            }
        }
        return start(intent);
    }

    /** Passes the server's slider captcha as a person would, and returns the verification string. */
    protected static String passCaptcha() throws Exception {
        OkHttpClient http = new OkHttpClient();
        MediaType json = MediaType.get("application/json");
        String puzzle = http.newCall(new Request.Builder().url(Config.DOMAIN + "api/medical/user/getCaptcha")
                .post(RequestBody.create("{\"captchaType\":\"blockPuzzle\"}", json)).build()).execute().body().string();
        String token = com.google.gson.JsonParser.parseString(puzzle).getAsJsonObject().getAsJsonObject("body").get("token").getAsString();
        String checked = http.newCall(new Request.Builder().url(Config.DOMAIN + "api/medical/user/checkCaptcha")
                .post(RequestBody.create("{\"token\":\"" + token + "\",\"pointX\":" + PlatformServer.captchaX() + "}", json)).build()).execute().body().string();
        return com.google.gson.JsonParser.parseString(checked).getAsJsonObject().getAsJsonObject("body").get("captchaVerification").getAsString();
    }

    /**
     * Logs a seed user in by SMS code through the app's Api, picks the first organisation and
     * stores what the app stores after choosing the hospital (token, user, organisation, UI config).
     */
    protected static void loginAs(String phone) throws Exception {
        loginAs(phone, null);
    }

    /** As loginAs(phone), choosing the organisation orgId (null: the first). */
    protected static void loginAs(String phone, String orgId) throws Exception {
        Api api = api();
        assertTrue(api.doSendCode(phone, 3, passCaptcha()).blockingFirst().isSuccess());
        LoginResponse login = api.doLogin(phone, PlatformServer.smsCode(phone), "SMS").blockingFirst();
        assertTrue(login.getResult_msg(), login.isSuccess());
        String token = login.getBody().getToken();
        UserOrgResponse.UserOrg org = api.getUserOrg(token).blockingFirst().getBody().stream()
                .filter(o -> orgId == null || orgId.equals(o.getId())).findFirst().get();
        SPUtil.put("AUTHORIZATION", token);
        SPUtil.put("USER", api.getUserInfo(token).blockingFirst().getBody());
        SPUtil.put("USERORG", org);
        SPUtil.put("UICONFIG", org.getConfig());
        SPUtil.put("IS_FIRST", false);
        Config.QRDOMAIN = org.getUrl();
    }

    /** The app's Api on the platform's address (RetrofitUtils.getRetrofit). */
    protected static Api api() {
        return RetrofitUtils.getRetrofit().create(Api.class);
    }

    /** The app's Api on the chosen hospital's address (Config.QRDOMAIN), as the app's models call it there. */
    protected static Api hospitalApi() {
        return RetrofitUtils.getNewRetrofit(Config.QRDOMAIN).create(Api.class);
    }

    /** The stored login's token. */
    protected static String token() {
        return SPUtil.get("AUTHORIZATION", String.class);
    }

    /** A JSON request body, as the app's models send. */
    protected static RequestBody json(Map<String, String> body) {
        return RequestBody.create(new com.google.gson.Gson().toJson(body), MediaType.get("application/json"));
    }

    /** Lets the main looper run, advancing the clock, until the condition holds (network calls included). */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The phone: a fingerprint sensor with a finger enrolled, behind a screen lock. */
    protected static void enrollFinger() {
        ShadowFingerprintManager sensor = Shadow.extract(context().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(context().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    /** Picks "Succeed" on the open fingerprint prompt. */
    protected static void answerFingerprintPrompt() throws InterruptedException {
        waitUntil("the fingerprint prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static long lastTap;

    /** Taps a button that takes one tap a second, a second after the last such tap at the earliest, as a person would. */
    protected static void tap(View button) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1000 - System.currentTimeMillis()));
        button.performClick();
        lastTap = System.currentTimeMillis();
    }

    protected static void type(Activity activity, int editText, String text) {
        ((EditText) activity.findViewById(editText)).setText(text);
    }

    /**
     * Drags the open slider captcha (the latest dialog) to {@code dx} background pixels right of the
     * piece's place once its puzzle has loaded, and lets go, as a person would. Returns the dialog.
     */
    protected static BlockPuzzleDialog dragPuzzle(int dx) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no slider captcha open", dialog instanceof BlockPuzzleDialog && dialog.isShowing());
        SeekBar bar = dialog.findViewById(cn.com.torromex.R.id.verification_sb);
        waitUntil("the puzzle", bar::isEnabled);
        ShadowSeekBar shadow = shadowOf(bar);
        shadow.getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(PlatformServer.captchaX() + dx);
        shadow.getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return (BlockPuzzleDialog) dialog;
    }

    /**
     * Taps a screen's "get code" button, solves the captcha, waits for the SMS code and the button's
     * countdown, and returns the code the server sent.
     */
    protected static String requestCode(Activity screen, int button, String phone) throws InterruptedException {
        String before = PlatformServer.smsCode(phone);
        View tap = screen.findViewById(button);
        assertTrue("the code button is counting down", tap.isEnabled());
        tap.performClick();
        BlockPuzzleDialog puzzle = dragPuzzle(0);
        waitUntil("the SMS code", () -> !puzzle.isShowing() && !tap.isEnabled() && PlatformServer.smsCode(phone) != null
                && !PlatformServer.smsCode(phone).equals(before));
        return PlatformServer.smsCode(phone);
    }
}
