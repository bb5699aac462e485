/*
 * Crops an image off the main thread. onCreate reads the source path and starts a worker thread,
 * which decodes the image downsampled, cuts out the centred square and writes it as PNG.
 * finishWith then runs on the UI thread to finish and hand the Result to the one-shot static
 * callback.
 */
package cn.com.torromex.camera2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.torromex.camera2.entity.Result;

/**
 * Crops an image file to its centre square (at most MAX_SIDE pixels a side, PNG so transparency
 * survives) into cacheDir/camera2/ and hands the new path to the callback set with setResultBack.
 * No UI of its own; the work runs off the main thread.
 */
public class PhotoCropActivity extends Activity {

    private static final String EXTRA_PATH = "path";
    private static final int MAX_SIDE = 1024;
    private static CameraActivity.ResultBack sResultBack;

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, PhotoCropActivity.class).putExtra(EXTRA_PATH, path);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The callback is kept for the next result only. */
    public static void setResultBack(CameraActivity.ResultBack resultBack) {
        sResultBack = resultBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String src = getIntent().getStringExtra(EXTRA_PATH);
        // The output name carries the current time, so successive crops do not overwrite each
        // other.
        File out = new File(getCacheDir(), "camera2/CROP_" + System.currentTimeMillis() + ".png");
        new Thread(() -> {
            Result result = crop(src, out);
            runOnUiThread(() -> finishWith(result));
        }).start();
    }

    private static Result crop(String src, File out) {
        if (TextUtils.isEmpty(src) || !new File(src).isFile()) {
            return new Result(false, null, "图片不存在");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the dimensions, no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int side = Math.min(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles inSampleSize until the ceiling of side / inSampleSize is within MAX_SIDE.
        // Example: a 3000x4000 image has side 3000. At 1 and 2 the values 3000 and 1500 exceed
        // 1024; at 4 the value is 750, so the decode is about 750x1000.
        while ((side + options.inSampleSize - 1) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return new Result(false, null, "图片读取失败");
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square: for 750x1000 the size is 750, x is 0 and y is (1000 -
        // 750) / 2 = 125.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        // The camera2 folder may not exist yet, and without it opening the stream fails.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            return new Result(false, null, "图片保存失败");
        }
        return new Result(true, out.getAbsolutePath(), null);
    }

    private void finishWith(Result result) {
        CameraActivity.ResultBack back = sResultBack;
        sResultBack = null;
        finish();
        if (back != null) {
            back.onResult(result);
        }
    }
}
