/*
 * Converts images between base64 text, Bitmap objects and files. It also scales and rotates
 * bitmaps with a Matrix. compressPicture reads only the image bounds first, picks a power-of-two
 * sample size, then lowers JPEG quality step by step and writes the result through
 * FileUtil.save2File.
 */
package cn.com.torromex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片工具：base64 与 Bitmap 互转、缩放、旋转、压缩。
 */
public class BitmapUtil {

    /** 压缩时长边的上限(像素) */
    private static final int MAX_SIDE = 1920;

    /**
     * base64(可带 data:image/...;base64, 前缀) → Bitmap，解析失败返回 null
     */
    public static Bitmap base642Bitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        int comma = base64.indexOf(',');
        // Only text starting with "data:" loses everything up to the first comma; a bare base64
        // string is decoded whole.
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        try {
            return getBitmap(Base64.decode(base64, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Bitmap → base64(无换行)。带透明通道的用 PNG，否则 JPEG。
     */
    public static String bitmap2Base64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps the alpha channel, which JPEG cannot store; the PNG encoder is lossless, so
        // its quality of 100 has no effect.
        if (bitmap.hasAlpha()) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap getBitmap(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap getBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * PNG 编码的字节
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 按比例缩放
     */
    public static Bitmap reSizeBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Filtering smooths the scaled pixels. Example: scale 0.5 turns 1000x800 into 500x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 顺时针旋转 degree 度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The result is the rotated bounding box, so 90 degrees turns 1000x800 into 800x1000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 文件大于 size 字节
     */
    public static boolean isLarge(String path, long size) {
        // File.length is 0 for a missing file, so a missing path counts as large only when size is
        // negative.
        return path != null && new File(path).length() > size;
    }

    /**
     * 将图片压缩为不超过 kb 千字节的 JPEG 写到 dst：先按长边下采样，再逐步降低质量。
     */
    public static void compressPicture(String src, String dst, int kb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; for an
        // unreadable file they stay negative, sample remains 1, and the full decode below returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        // Example: 4000x3000 gives 4000 > 1920, then 2000 > 1920, then 1000, so sample is 4 and
        // the decode is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The long multiply avoids int overflow for large kb. Quality steps 90, 80, … down to 10
        // and stops there even if the output is still larger than kb.
        while (out.size() > kb * 1024L && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        FileUtil.save2File(dst, out.toByteArray());
    }
}
