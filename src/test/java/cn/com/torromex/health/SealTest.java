/*
 * Drives the seal screens against the local PlatformServer, which is restarted before each test so
 * that every test starts from the seed's two seals. One test checks that the default seal's row
 * hides its buttons and that the server refuses to delete it, then makes the second seal default
 * and deletes the first through the list's buttons and confirm dialog. The other test makes one
 * seal in each of the apply screen's three ways: system-made, drawn on the signature pad, and an
 * album picture passed through the crop screen. It then checks that the list shows all five, with
 * the default first.
 */
package cn.com.torromex.health;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.com.torromex.camera2.activity.PhotoCropActivity;
import cn.com.torromex.health.http.response.SignetResponse;
import cn.com.torromex.health.mvp.ui.activity.SignatureActivity;
import cn.com.torromex.health.mvp.ui.activity.SignetActivity;
import cn.com.torromex.health.mvp.ui.activity.SignetApplyActivity;
import cn.com.torromex.http.response.BaseResponse;
import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's seals (王芳 holds s1, the default, and s2): default, delete, and new ones made three ways. */
@RunWith(RobolectricTestRunner.class)
public class SealTest extends AppTestBase {

    /** Each test starts from the seed's seals. */
    @Before
    public void freshServerAndStorageAllowed() throws Exception {
        // Restarting the server puts its data back to the seed, so seals made or deleted by one
        // test don't carry into the next.
        PlatformServer.stop();
        PlatformServer.start(18080);
        // Grants all-files access through app ops, so the picture paths can use storage without a
        // permission prompt.
        context().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void anotherSealMadeDefaultAndTheOldDefaultDeleted() throws Exception {
        loginAs("13800000003");
        Activity seals = start(new Intent(context(), SignetActivity.class));
        ListView list = rows(seals, 2);
        // Row 0 is the default seal, and its operation buttons are hidden.
        assertEquals("the default first, without its buttons", View.GONE, list.getChildAt(0).findViewById(R.id.adapter_opera_root).getVisibility());
        // Even asked directly, the server refuses to delete the default seal, answering with the
        // message checked next.
        BaseResponse refused = api().doDelSign(token(), "s1", "o2").blockingFirst();
        assertEquals("默认印章不支持删除", refused.getResult_msg());

        // Setting row 1 as default reorders the list. The test waits until s2 is at position 0 and
        // marked as default.
        list.getChildAt(1).findViewById(R.id.adapter_btn_default).performClick();
        waitUntil("s2 the default", () -> "s2".equals(seal(list, 0).getRequestId()) && seal(list, 0).getDefaultSeal() == 1);
        // The rows must be populated again after the data changed, so that getChildAt(1) returns
        // the new second row, the old default s1.
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.adapter_btn_cancel).performClick();
        // Deleting goes through a confirm dialog; the confirm button in the latest dialog carries
        // it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_comfirm).performClick();
        waitUntil("s1 deleted", () -> list.getAdapter().getCount() == 1);
        assertEquals("s2", seal(list, 0).getRequestId());
    }

    @Test
    public void sealsMadeBySystemByHandAndFromAPictureAreListed() throws Exception {
        loginAs("13800000003");
        Activity seals = start(new Intent(context(), SignetActivity.class));
        rows(seals, 2);

        seals.findViewById(R.id.signet_ll_create).performClick();
        Activity apply = next(seals);
        chooseType(apply, R.id.sys);
        ImageView sys = apply.findViewById(R.id.signet_apply_sys_img);
        // The system-made seal image appears asynchronously, so the test waits for its drawable
        // before submitting.
        waitUntil("the system-made seal", () -> sys.getDrawable() != null);
        submit(apply, "系统章");

        apply = start(new Intent(context(), SignetApplyActivity.class));
        chooseType(apply, R.id.sign);
        apply.findViewById(R.id.signet_apply_sign_img_add).performClick();
        // The add button starts the pad for a result. Robolectric only records that request, and
        // start builds the pad from the recorded intent.
        ShadowActivity.IntentForResult ask = shadowOf(apply).getNextStartedActivityForResult();
        Activity pad = start(ask.intent);
        assertTrue(pad instanceof SignatureActivity);
        write(pad.findViewById(R.id.signet_write_signatureview));
        pad.findViewById(R.id.signet_write_comfirm).performClick();
        assertTrue(pad.isFinishing());
        // Confirming finishes the pad with its result. receiveResult hands that result back to the
        // apply screen, as a real return from the pad would.
        shadowOf(apply).receiveResult(ask.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertTrue(((ImageView) apply.findViewById(R.id.signet_apply_sign_img)).getDrawable() != null);
        submit(apply, "手写章");

        apply = start(new Intent(context(), SignetApplyActivity.class));
        chooseType(apply, R.id.upload_sign);
        apply.findViewById(R.id.signet_apply_upload_img_add).performClick();
        ShadowActivity.IntentForResult album = shadowOf(apply).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.intent.getAction());
        // Answers the album request with a picture file, as a document picker would.
        shadowOf(apply).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(MineTest.photo(300, 3))));
        // The picked picture leads to the crop screen. Here the test only checks that the crop
        // screen was started, then waits for the upload image.
        Activity crop = next(apply);
        assertTrue(crop instanceof PhotoCropActivity);
        ImageView upload = apply.findViewById(R.id.signet_apply_upload_img);
        waitUntil("the cropped picture", () -> upload.getDrawable() != null);
        submit(apply, "上传章");

        // The two seed seals plus the three just made give five.
        ListView list = rows(start(new Intent(context(), SignetActivity.class)), 5);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(seal(list, i).getSealName() + "/" + seal(list, i).getTypeName());
        }
        // The seed's system-made default stays first.
        assertEquals("王芳/系统生成", names.get(0));
        // Sorted in natural order, because only the first position is fixed; the order of the
        // other rows isn't checked.
        names.sort(null);
        assertEquals("[上传章/上传签名, 手写章/手写签名, 王芳/系统生成, 王芳手写/手写签名, 系统章/系统生成]", names.toString());
    }

    private static void chooseType(Activity apply, int type) {
        apply.findViewById(R.id.signet_apply_tv_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(type).performClick();
    }

    /**
     * The apply screen finishes once the seal has been made, so waiting for it to finish marks the
     * seal as saved.
     */
    private static void submit(Activity apply, String name) throws InterruptedException {
        type(apply, R.id.signet_apply_et_name, name);
        apply.findViewById(R.id.signet_apply_comfirm).performClick();
        waitUntil("the seal made", apply::isFinishing);
    }

    /** A stroke across the pad, as a finger writes it. */
    private static void write(View pad) {
        // Lays the pad out at 600×900 so that the touches fall inside it. The stroke starts at
        // (100,100), takes ten moves of (30,50) each, 10 ms apart, to (400,600), and lifts there
        // at t+120.
        pad.layout(0, 0, 600, 900);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100 + i * 30, 100 + i * 50, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 400, 600, 0));
    }

    /**
     * Waits for the adapter to hold count items, then populates the rows. Without that, the
     * ListView has no child views for getChildAt to return.
     */
    private static ListView rows(Activity seals, int count) throws InterruptedException {
        ListView list = seals.findViewById(R.id.signet_list_view);
        waitUntil(count + " seals", () -> list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * The adapter's items are the server's Signet objects, which carry the id, the default flag
     * and the names.
     */
    private static SignetResponse.Signet seal(ListView list, int i) {
        return (SignetResponse.Signet) list.getAdapter().getItem(i);
    }
}
