/*
 * Runs one capture through the device camera app. onCreate makes a cache file path, shares it
 * through FileProvider as EXTRA_OUTPUT and waits; onActivityResult then turns the outcome into a
 * Result. The static callback is taken and cleared in finishWith, so each setResultBack serves one
 * capture. The file path survives recreation through the saved instance state.
 */
package cn.com.torromex.camera2.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.torromex.camera2.entity.Result;

/**
 * Takes one photo with the device's camera app (MediaStore.ACTION_IMAGE_CAPTURE) into
 * cacheDir/camera2/ and hands it to the callback set with setResultBack. The file is shared with
 * the camera app through the FileProvider "&lt;package&gt;.camera2.provider". No UI of its own.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 0x201;
    private static final String KEY_PATH = "path";
    private static ResultBack sResultBack;

    private String mPath;

    public interface ResultBack {
        void onResult(Result result);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The callback is kept for the next result only. */
    public static void setResultBack(ResultBack resultBack) {
        sResultBack = resultBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has a capture under way, so it only restores the path and
        // waits for onActivityResult instead of starting a second camera.
        if (savedInstanceState != null) {
            mPath = savedInstanceState.getString(KEY_PATH);
            return;
        }
        File file = new File(getCacheDir(), "camera2/IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera2 folder must exist so the camera app can write the file into it.
        file.getParentFile().mkdirs();
        mPath = file.getAbsolutePath();
        try {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".camera2.provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | IllegalArgumentException | SecurityException e) {
            finishWith(new Result(false, null, "没有可用的相机"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PATH, mPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finishWith(new Result(false, null, "已取消拍照"));
            return;
        }
        File file = new File(mPath);
        // A camera app that ignores EXTRA_OUTPUT returns only a thumbnail in "data".
        Bitmap thumbnail = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        // An empty or absent file means EXTRA_OUTPUT was ignored. The thumbnail is then written as
        // JPEG at quality 95, and a failed write deletes the partial file so it counts as a
        // failure below.
        if (file.length() == 0 && thumbnail != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                file.delete();
            }
        }
        finishWith(file.length() > 0 ? new Result(true, mPath, null) : new Result(false, null, "拍照失败"));
    }

    private void finishWith(Result result) {
        // Clearing the static before calling back means the callback can register a new one for
        // another capture without it being wiped afterwards.
        ResultBack back = sResultBack;
        sResultBack = null;
        finish();
        if (back != null) {
            back.onResult(result);
        }
    }
}
