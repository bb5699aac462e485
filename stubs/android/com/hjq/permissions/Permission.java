/* Stand-in for com.hjq.permissions (XXPermissions), which no registry serves here:
   the permission names the app asks for. */
package com.hjq.permissions;

public final class Permission {
    public static final String CAMERA = "android.permission.CAMERA";
    /** All-files access: a special permission granted on a settings screen from API 30. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
