// Stand-in for hjq XXPermissions' OnPermissionCallback (not served).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all: every permission asked for was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: the user asked not to be asked again. */
    void onDenied(List<String> permissions, boolean never);
}
