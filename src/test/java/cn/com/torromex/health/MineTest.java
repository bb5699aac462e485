/*
 * Robolectric tests of the Mine tab and the screens it opens, run against the test server with
 * camera permission and all-files access set up before each test. Photos are generated as
 * random-noise JPEGs, uploaded through the real screens, and checked by reading the user back
 * through the API client. The camera and album are played by the tests: each test takes the intent
 * started for a result, writes or shares the photo itself, and returns it with receiveResult. City
 * choice goes through the location dialog, first a province and then a city, picked by the name
 * shown in its list.
 */
package cn.com.torromex.health;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

import cn.com.torromex.camera2.activity.CameraActivity;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.ui.activity.AccountActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.mvp.ui.activity.MineInfoActivity;
import cn.com.torromex.health.mvp.ui.activity.PersonalInfoActivity;
import cn.com.torromex.health.mvp.ui.activity.PinActivity;
import cn.com.torromex.health.mvp.ui.activity.ProtoManagerActivity;
import cn.com.torromex.health.mvp.ui.activity.SignManageActivity;
import cn.com.torromex.health.mvp.ui.activity.VersionActivity;
import cn.com.torromex.health.mvp.ui.activity.WebActivity;
import cn.com.torromex.util.SPUtil;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, completing the profile (origin city, avatar), the agreements and the version. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTestBase {

    @Before
    public void allowCameraAndStorage() throws Exception {
        // FileProvider keeps its roots in a static map, made from the data folder of the first test
        // that used it; each Robolectric test has its own folder (robolectric issue 8773).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must open it before the map can be cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Camera permission and all-files access are granted before each test, as the flows below
        // expect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        context().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void theMineTabShowsTheUserAndOpensEachEntry() throws Exception {
        loginAs("13800000001");
        // An avatar is uploaded through the API before the tab opens, so the tab has a picture to
        // load.
        api().updateHeader(token(), MultipartBody.Part.createFormData("imgFile", "",
                RequestBody.create(photo(32, 1), MediaType.parse("image/jpeg")))).blockingFirst();
        Activity main = mineTab("13800000001");
        assertEquals("张明", text(main, R.id.mine_tv_name));
        assertEquals("13800000001", text(main, R.id.mine_tv_phone));
        assertEquals("已实名", text(main, R.id.mine_tv_auth_status));
        ImageView avatar = main.findViewById(R.id.mine_img_header);
        // The avatar loads asynchronously, so the test waits for a drawable to be set.
        waitUntil("the avatar", () -> avatar.getDrawable() != null);

        // Each pair is a row's id and the activity it must start; getNextStartedActivity removes
        // each intent, so each row is checked on its own.
        Object[][] entries = {{R.id.mine_ll_info, MineInfoActivity.class}, {R.id.mine_ll_sign, SignManageActivity.class},
                {R.id.mine_ll_cert_pin, PinActivity.class}, {R.id.mine_ll_account, AccountActivity.class},
                {R.id.mine_ll_protocol, ProtoManagerActivity.class}, {R.id.mine_ll_version, VersionActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((int) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.mine_ll_auth).performClick();
        // The verification row starts nothing for this already verified user.
        assertNull("a verified user is not sent to real-name verification", shadowOf(main).getNextStartedActivity());
    }

    /** The phone's camera app is the test's answer to the camera intent: it writes a photo where asked. */
    @Test
    public void completeTheProfileWithACameraPhotoAndAnOriginCity() throws Exception {
        loginAs("13800000003");
        Activity main = mineTab("13800000003");
        main.findViewById(R.id.mine_ll_info).performClick();
        Activity info = next(main);
        waitUntil("the user", () -> "王芳".equals(text(info, R.id.mine_info_tv_name)));

        info.findViewById(R.id.personal_info_ll_header).performClick();
        // The header row opens a chooser dialog, and its take-photo item starts the app's own
        // camera screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
        Activity camera = next(info);
        assertTrue(camera instanceof CameraActivity);
        // The camera screen asks a camera app for a picture with an output URI, and the photo must
        // be written to that URI.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The test acts as the camera app: it writes the JPEG bytes to the requested content URI
        // before returning RESULT_OK.
        try (OutputStream out = context().getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(java.nio.file.Files.readAllBytes(photo(48, 2).toPath()));
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The success toast appears once the upload has finished.
        waitUntil("the upload", () -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.mine_info_ll_city).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        // Picking the province refills the same list with its cities, so pick waits for the city's
        // name to appear.
        pick(cities, "四川省");
        pick(cities, "绵阳市");
        assertEquals("四川省绵阳市", text(info, R.id.mine_info_tv_city));
        info.findViewById(R.id.mine_info_tv_comfirm).performClick();
        waitUntil("the main screen", info::isFinishing);
        // Confirming returns to the main screen that was already open rather than a new one.
        assertSame("the main screen already open", main, next(info));
        assertTrue("its Mine tab", main.findViewById(R.id.mine_tv_name).isShown());
        // The chosen city is read back from the server, not from the screen.
        UserResponse.User user = api().getUserInfo(token()).blockingFirst().getBody();
        assertEquals("绵阳市", user.getOriginCityName());
        // The user saved in the settings now has an avatar.
        assertTrue(SPUtil.get("USER", UserResponse.User.class).getAvatar().length() > 0);
    }

    /** Over 500 KB, the album's picture is sent as a smaller JPEG; the picked file stays as it was. */
    @Test
    public void aLargeAlbumPictureIsMadeSmallerBeforeUpload() throws Exception {
        loginAs("13800000001");
        Activity info = start(new Intent(context(), MineInfoActivity.class).putExtra("showSkip", false));
        // 1200 × 1200 pixels of noise at quality 95 come to more than 500 KB, as the next
        // assertion checks.
        File picture = photo(1200, 3);
        long size = picture.length();
        assertTrue(size > 500 * 1024);
        info.findViewById(R.id.personal_info_ll_header).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        pickFromAlbum(info, picture);
        waitUntil("the upload", () -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = api().getUserInfo(token()).blockingFirst().getBody().getAvatar();
        // The avatar comes back Base64-encoded; decoding it gives the number of bytes that were
        // sent.
        int sent = android.util.Base64.decode(avatar, android.util.Base64.DEFAULT).length;
        assertTrue(sent + " bytes sent", sent > 0 && sent <= 500 * 1024);
        // The picked file keeps its size, so the shrinking works on a copy.
        assertEquals(size, picture.length());
    }

    /** PersonalInfoActivity (the older Personal tab's copy) asks for the permissions itself. */
    @Test
    public void completeTheProfileFromThePersonalTabsScreenWithAnAlbumPicture() throws Exception {
        loginAs("13800000002");
        Activity info = start(new Intent(context(), PersonalInfoActivity.class).putExtra("showSkip", false));
        waitUntil("the user", () -> "李华".equals(text(info, R.id.personal_info_tv_name)));
        info.findViewById(R.id.personal_info_ll_header).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        // This screen requests permissions itself; the test answers with an array of zeros, and
        // zero is PERMISSION_GRANTED for every permission asked.
        String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
        info.onRequestPermissionsResult(shadowOf(info).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        pickFromAlbum(info, photo(40, 4));
        waitUntil("the upload", () -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.personal_info_ll_city).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        pick(cities, "四川省");
        pick(cities, "成都市");
        info.findViewById(R.id.personal_info_tv_comfirm).performClick();
        waitUntil("the main screen", info::isFinishing);
        // This screen starts the main screen anew.
        assertTrue(next(info) instanceof MainActivity);
        UserResponse.User user = api().getUserInfo(token()).blockingFirst().getBody();
        assertEquals("成都市", user.getOriginCityName());
        assertTrue(user.getAvatar().length() > 0);
    }

    @Test
    public void eachAgreementOpensFromTheServer() throws Exception {
        loginAs("13800000001");
        Activity list = start(new Intent(context(), ProtoManagerActivity.class));
        // The rows and the start of the page each one should load are matched by index.
        int[] rows = {R.id.proto_manager_1, R.id.proto_manager_2, R.id.proto_manager_3};
        String[] shown = {"<h3>用户服务协议</h3>", "<h3>数字证书服务协议</h3>", "<h3>隐私政策</h3>"};
        for (int i = 0; i < rows.length; i++) {
            list.findViewById(rows[i]).performClick();
            Activity web = next(list);
            assertTrue(web instanceof WebActivity);
            // The web screen's title must equal the text of the row's first child.
            assertEquals("the row names what it opens", ((TextView) ((ViewGroup) list.findViewById(rows[i])).getChildAt(0)).getText().toString(),
                    text(web, R.id.title_bar_tv_title));
            WebView view = web.findViewById(R.id.web);
            // The agreement comes from the server and is loaded into the web view as data, so the
            // test waits for that load.
            waitUntil("the agreement", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.startsWith(shown[i]));
        }
    }

    /** AppUpgrade reads the upgrade file from https://upgrade.example:8142 (the hosts file sends it to this server). */
    @Test
    public void theVersionScreenSaysWhetherANewerVersionExists() throws Exception {
        loginAs("13800000001");
        Activity version = start(new Intent(context(), VersionActivity.class));
        // The installed version matches the server's, so the first check answers that this is the
        // newest version.
        waitUntil("the version", () -> "Version 1.0.0".equals(text(version, R.id.version_tv_version)));
        version.findViewById(R.id.version_tv_update).performClick();
        waitUntil("the answer", () -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Dropping the version code to 0 makes the same check offer the server's version.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).setLongVersionCode(0);
        version.findViewById(R.id.version_tv_update).performClick();
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "发现新版本 1.0.0".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** Answers the screen's open-document request with the picture, as a document provider's content uri. */
    private static void pickFromAlbum(Activity screen, File picture) throws Exception {
        // The screen must have started an open-document request; the test takes its intent and
        // answers it.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        // The picture is copied under the cache's camera2 folder, where the app's camera2 provider
        // can serve it, and is returned as that provider's content URI.
        File shared = new File(context().getCacheDir(), "camera2/" + picture.getName());
        shared.getParentFile().mkdirs();
        // Files.copy fails if the target already exists; each picture comes from createTempFile
        // with a unique name, so the target is new.
        java.nio.file.Files.copy(picture.toPath(), shared.toPath());
        Uri uri = FileProvider.getUriForFile(context(), context().getPackageName() + ".camera2.provider", shared);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }


    /**
     * Starts the main screen, switches to the Mine tab, and waits until the shown phone matches,
     * so the user's data has loaded.
     */
    private static Activity mineTab(String phone) throws Exception {
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.main_own).performClick();
        waitUntil("the Mine tab", () -> main.findViewById(R.id.mine_tv_phone) != null && phone.equals(text(main, R.id.mine_tv_phone)));
        return main;
    }

    /** Taps the row of the location dialog's list once it shows that name. */
    private static void pick(Dialog dialog, String name) throws InterruptedException {
        ListView list = dialog.findViewById(R.id.dialog_location_lv);
        // populateItems runs on each poll, because the list's data changes after a tap and its
        // rows must be laid out again.
        waitUntil(name, () -> {
            shadowOf(list).populateItems();
            return row(list, name) != null;
        });
        row(list, name).performClick();
    }

    /**
     * Returns the laid-out row whose name text equals the given name, or null; it only sees rows
     * that populateItems has created.
     */
    private static android.view.View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.adapter_location_tv_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A JPEG photo of side × side pixels of noise. */
    static File photo(int side, long seed) throws Exception {
        // Each pixel gets three random channel values from a seeded Random, so the same side and
        // seed always give the same image; noise compresses poorly, which keeps the file large.
        int[] pixels = new int[side * side];
        Random random = new Random(seed);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        // The file goes into the app's cache folder, and createTempFile gives each call a unique
        // name.
        File file = File.createTempFile("photo", ".jpg", context().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the JPEG close to its full size, which the large-picture test
            // relies on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
