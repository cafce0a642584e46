// Stand-in for XXPermissions (com.hjq.permissions.XXPermissions): answers from the host's permission state
// (Context.checkSelfPermission); a request asks the activity for the missing ones and reports the current state.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) { this.context = context; }

    public static XXPermissions with(Context context) { return new XXPermissions(context); }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public XXPermissions permission(List<String> permissions) {
        if (permissions != null) this.permissions.addAll(permissions);
        return this;
    }

    /**
     * Calls back at once with the state before the user answers the system dialog, unlike
     * XXPermissions, which waits for that answer; onDenied's flag here is always false.
     */
    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        for (String permission : permissions) (isGranted(context, permission) ? granted : denied).add(permission);
        if (!denied.isEmpty() && context instanceof Activity) {
            ((Activity) context).requestPermissions(denied.toArray(new String[0]), 1025);
        }
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.onDenied(denied, false);
    }
}
