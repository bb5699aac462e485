/* Stand-in for com.hjq.permissions (XXPermissions), which no registry serves here:
   the answer to a permission request. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The granted permissions; all is true when every requested one was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied permissions; never is true when the system will no longer ask for one of them. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
