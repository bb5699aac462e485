/*
 * Turns a Uri from a gallery or file picker into a readable local path. file: Uris give their path
 * directly. Media-provider documents and content: Uris are looked up through the _data column, and
 * that path is returned only if it can be read. In every other case the content is streamed into
 * the internal cache and the copy's path is returned. null means no usable path could be produced.
 */
package cn.com.torromex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 由相册/文件选择返回的 Uri 得到本地文件路径。取不到真实路径时(如分区存储)把内容复制到缓存目录并返回副本路径。
 */
public class RealPathFromUriUtils {

    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: Uri carries the path itself, so no lookup or readability check is done.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // id 形如 "image:123"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Example: "image:123" splits into two parts, and the id "123" is looked up in the
            // external images table; an id without exactly one colon skips the lookup and goes to
            // the copy.
            if (split.length == 2) {
                path = queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Queries the content Uri itself with no selection and reads the first row.
            path = queryData(context, uri, null, null);
        }
        // A recorded path can exist yet be unreadable, so the file is checked before it is
        // returned.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        // Also reached for schemes other than file and content, where openInputStream decides
        // whether any data can be read.
        return copyToCache(context, uri);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor; a null cursor from the resolver simply yields
        // null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // Providers that do not expose the _data column return a negative index, which
                // gives null.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            // Provider errors are logged and treated as a missing path; LogUtils writes nothing
            // until its initLog has run.
            LogUtils.info("RealPathFromUriUtils: " + e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The copy has no extension and stays in the internal cache until something deletes it.
        File file = new File(context.getCacheDir(), UUID.randomUUID().toString().replace("-", ""));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A null stream means the provider had nothing to open.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.info("RealPathFromUriUtils: " + e);
            return null;
        }
    }
}
