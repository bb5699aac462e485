/* Stand-in for com.hjq.permissions (XXPermissions), which no registry serves here: checks permissions
   and asks for the missing ones (runtime dialog, or the all-files settings screen for
   MANAGE_EXTERNAL_STORAGE on API 30+) through a headless fragment that reports the answer. */
package com.hjq.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * Answers at once when all are granted or when the context is no FragmentActivity (nothing can be
     * asked then); otherwise after the user has answered.
     */
    public void request(OnPermissionCallback callback) {
        // No manifest declarations are checked here, unlike the library, which in debug mode
        // throws when a requested permission is not declared in the manifest.
        if (isGranted(mContext, mPermissions.toArray(new String[0])) || !(mContext instanceof FragmentActivity)) {
            report(mContext, mPermissions, null, callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mPermissions = mPermissions;
        fragment.mCallback = callback;
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (isSpecial(permission)) {
                if (!isExternalStorageManager(context)) return false;
            } else {
                for (String p : runtimeNames(permission)) {
                    if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
                }
            }
        }
        return true;
    }

    /** What Environment.isExternalStorageManager() checks, for this app's package: the app op, else the permission. */
    @TargetApi(Build.VERSION_CODES.R)
    private static boolean isExternalStorageManager(Context context) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT
                && context.checkSelfPermission(Permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isSpecial(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Below API 30 all-files access is the pair of storage permissions. */
    private static List<String> runtimeNames(String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Arrays.asList(permission);
    }

    /** Splits the request by what is granted now; "never" holds when a denied one may not be asked again. */
    private static void report(Context context, List<String> permissions, Fragment asked, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (isGranted(context, permission)) {
                granted.add(permission);
                continue;
            }
            denied.add(permission);
            if (asked != null && !isSpecial(permission)) {
                for (String p : runtimeNames(permission)) {
                    never |= !asked.shouldShowRequestPermissionRationale(p);
                }
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        callback.onDenied(denied, never);
        if (!granted.isEmpty()) callback.onGranted(granted, false);
    }

    /** Asks for the missing permissions: first the settings screen for all-files access, then the runtime ones. */
    public static class RequestFragment extends Fragment {
        private static final int SPECIAL = 1, RUNTIME = 2;
        List<String> mPermissions;
        OnPermissionCallback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) {
                // Recreated by the system without its request: nothing to answer.
                finish();
            } else if (needsSettings()) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName())), SPECIAL);
            } else {
                requestRuntime();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == SPECIAL) requestRuntime();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode == RUNTIME) finish();
        }

        private boolean needsSettings() {
            for (String permission : mPermissions) {
                if (isSpecial(permission) && !isGranted(requireContext(), permission)) return true;
            }
            return false;
        }

        private void requestRuntime() {
            List<String> missing = new ArrayList<>();
            for (String permission : mPermissions) {
                if (isSpecial(permission)) continue;
                for (String p : runtimeNames(permission)) {
                    if (!isGranted(requireContext(), p)) missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                finish();
            } else {
                requestPermissions(missing.toArray(new String[0]), RUNTIME);
            }
        }

        private void finish() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (mCallback != null) report(requireContext(), mPermissions, this, mCallback);
        }
    }
}
