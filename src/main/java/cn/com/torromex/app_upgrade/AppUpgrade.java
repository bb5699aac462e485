/*
 * Checks a JSON upgrade file over HTTP and, when it names a higher versionCode than the installed
 * build, either reports that to a callback or shows a dialog whose confirm button opens the
 * download link. Both public checks go through fetch. fetch reads the installed versionCode on the
 * calling thread, queues the request on a lazily made OkHttpClient, compares the codes on the
 * network thread and posts the outcome to the main looper. Network errors, bad status codes and
 * unparsable JSON all arrive as null, so callers only ever see "newer" or "nothing".
 */
package cn.com.torromex.app_upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.gson.Gson;

import java.io.IOException;

import cn.com.torromex.app_upgrade.conf.CA_UPDATE;
import cn.com.torromex.app_upgrade.listener.UpdateCallBack;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Checks the upgrade file (GET url) against the installed versionCode and offers a newer build.
 * The file is JSON:
 * <pre>
 * {"versionCode":2,"versionName":"1.1.0","updateLog":"what changed","downloadUrl":"https://.../app.apk"}
 * </pre>
 * A newer versionCode than the installed one means an update; "立即更新" opens downloadUrl with
 * ACTION_VIEW. An unreadable file counts as "no update".
 */
public class AppUpgrade {

    private static final String TAG = "AppUpgrade";
    /**
     * Created lazily by getInstance; the synchronized method keeps two first callers from making
     * two instances.
     */
    private static AppUpgrade sInstance;

    /**
     * Bound to the main looper, so every Found callback, and with it every dialog and
     * UpdateCallBack, runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient mClient;

    private static class UpgradeInfo {
        long versionCode;
        String versionName;
        String updateLog;
        String downloadUrl;
    }

    private interface Found {
        void onFound(UpgradeInfo newer);
    }

    public static synchronized AppUpgrade getInstance() {
        if (sInstance == null) {
            sInstance = new AppUpgrade();
        }
        return sInstance;
    }

    public void hasNewApp(Context context, String url, UpdateCallBack callBack) {
        fetch(context, url, newer -> callBack.success(newer != null));
    }

    public void checkAppUpdate(Context context, String url) {
        checkAppUpdate(context, url, CA_UPDATE.CAUpdate_Defalut);
    }

    public void checkAppUpdate(Context context, String url, CA_UPDATE mode) {
        fetch(context, url, newer -> {
            // The answer comes after a network round trip, so the screen may have closed
            // meanwhile. A dialog needs a live Activity window, so a non-Activity context or a
            // finishing activity gets no dialog.
            if (newer != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                showDialog(context, newer);
            }
        });
    }

    /** Reads the upgrade file off the main thread; found gets the info if it is newer, else null. */
    private void fetch(Context context, String url, Found found) {
        long installed = installedVersionCode(context);
        // The lock makes concurrent first fetches share one client instead of each creating its
        // own.
        synchronized (this) {
            if (mClient == null) {
                mClient = new OkHttpClient();
            }
        }
        mClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "upgrade file unreadable: " + url, e);
                mHandler.post(() -> found.onFound(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                UpgradeInfo info = null;
                // try-with-resources closes the body on every path. A non-2xx status or a missing
                // body leaves info null, and so does any parse error caught below.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        info = new Gson().fromJson(body.string(), UpgradeInfo.class);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "upgrade file unreadable: " + url, e);
                }
                // Example: installed 1 and a file versionCode of 2 yield the info. Equal codes, or
                // a file without versionCode (Gson leaves it 0), yield null.
                UpgradeInfo newer = info != null && info.versionCode > installed ? info : null;
                mHandler.post(() -> found.onFound(newer));
            }
        });
    }

    private void showDialog(Context context, UpgradeInfo info) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本" + (TextUtils.isEmpty(info.versionName) ? "" : " " + info.versionName))
                .setMessage(TextUtils.isEmpty(info.updateLog) ? "是否更新到最新版本？" : info.updateLog)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", (dialog, which) -> download(context, info.downloadUrl))
                .show();
    }

    private static void download(Context context, String url) {
        // An empty link and a link no app can open both end in the toast below.
        if (!TextUtils.isEmpty(url)) {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets the start work from any Context, not only from an
                // Activity.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no app opens " + url, e);
            }
        }
        Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
    }

    private static long installedVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // With the package unknown, the installed code counts as 0, so any file with a
            // positive versionCode is offered.
            return 0;
        }
    }
}
