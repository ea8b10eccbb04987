/*
 * Checks and requests runtime permissions through the AndroidX compatibility helpers.
 */
package ch.dornevik.xmobile.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if every given permission is granted, and stops at the first one that is
     * not. An empty argument list returns true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for(String permission : permissions) {
            if(!hasPermission(context, permission)) return false;
        }
        return true;
    }

    public static void requestPermission(Activity activity, String permission) {
        // Uses request code 0, so results from this overload arrive in onRequestPermissionsResult
        // with code 0.
        requestPermission(activity, permission,0);
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        requestPermission(activity, new String[] {permission}, requestCode);
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
