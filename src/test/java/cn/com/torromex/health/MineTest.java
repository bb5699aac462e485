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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

import cn.com.torromex.camera2.activity.CameraActivity;
import cn.com.torromex.health.http.Api;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.ui.activity.AccountActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.mvp.ui.activity.MineInfoActivity;
import cn.com.torromex.health.mvp.ui.activity.PinActivity;
import cn.com.torromex.health.mvp.ui.activity.ProtoManagerActivity;
import cn.com.torromex.health.mvp.ui.activity.SignManageActivity;
import cn.com.torromex.health.mvp.ui.activity.VersionActivity;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, jobs 1 and 2: the Mine tab and completing the profile (origin city, avatar). */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTestBase {

    @Before
    public void allowCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        context().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void theMineTabShowsTheUserAndOpensEachEntry() throws Exception {
        loginAs("13800000001");
        Api api = RetrofitUtils.getRetrofit().create(Api.class);
        api.updateHeader(SPUtil.get("AUTHORIZATION", String.class), MultipartBody.Part.createFormData("imgFile", "",
                RequestBody.create(photo(32, 1), MediaType.parse("image/jpeg")))).blockingFirst();
        Activity main = mineTab("13800000001");
        assertEquals("张明", text(main, R.id.mine_tv_name));
        assertEquals("13800000001", text(main, R.id.mine_tv_phone));
        assertEquals("已实名", text(main, R.id.mine_tv_auth_status));
        ImageView avatar = main.findViewById(R.id.mine_img_header);
        waitUntil("the avatar", () -> avatar.getDrawable() != null);

        Object[][] entries = {{R.id.mine_ll_info, MineInfoActivity.class}, {R.id.mine_ll_sign, SignManageActivity.class},
                {R.id.mine_ll_cert_pin, PinActivity.class}, {R.id.mine_ll_account, AccountActivity.class},
                {R.id.mine_ll_protocol, ProtoManagerActivity.class}, {R.id.mine_ll_version, VersionActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((int) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.mine_ll_auth).performClick();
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
        ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
        Activity camera = next(info);
        assertTrue(camera instanceof CameraActivity);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        try (OutputStream out = context().getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(java.nio.file.Files.readAllBytes(photo(48, 2).toPath()));
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitUntil("the upload", () -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.mine_info_ll_city).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        pick(cities, "四川省");
        pick(cities, "绵阳市");
        assertEquals("四川省绵阳市", text(info, R.id.mine_info_tv_city));
        info.findViewById(R.id.mine_info_tv_comfirm).performClick();
        waitUntil("the main screen", info::isFinishing);
        Activity again = next(info);
        assertTrue(again instanceof MainActivity);
        waitUntil("the refreshed user", () -> "绵阳市".equals(SPUtil.get("USER", UserResponse.User.class).getOriginCityName()));
        assertTrue(SPUtil.get("USER", UserResponse.User.class).getAvatar().length() > 0);
    }

    private static Activity mineTab(String phone) throws Exception {
        Activity main = start(new Intent(context(), MainActivity.class));
        main.findViewById(R.id.main_own).performClick();
        waitUntil("the Mine tab", () -> main.findViewById(R.id.mine_tv_phone) != null && phone.equals(text(main, R.id.mine_tv_phone)));
        return main;
    }

    /** Taps the row of the location dialog's list once it shows that name. */
    private static void pick(Dialog dialog, String name) throws InterruptedException {
        ListView list = dialog.findViewById(R.id.dialog_location_lv);
        waitUntil(name, () -> {
            shadowOf(list).populateItems();
            return row(list, name) != null;
        });
        row(list, name).performClick();
    }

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
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Random random = new Random(seed);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        File file = File.createTempFile("photo", ".jpg", context().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
