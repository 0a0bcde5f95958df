package com.valrovel.camclientes.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and hands the answer on to PermissionsApi's callback.
 */
public class PermissionUtils {

    /**
     * Returns true when every permission is already granted; otherwise requests them and returns
     * false, and the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static boolean hasPermission(Activity activity, String[] permissions, String rationale, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, String rationale) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionsApi.PermissionCallback callback = PermissionsApi.getInstance().getPermissionCallback();
        if (granted) {
            callback.onPermissionGranted(requestCode);
        } else {
            callback.onPermissionDenied(requestCode);
        }
    }
}
