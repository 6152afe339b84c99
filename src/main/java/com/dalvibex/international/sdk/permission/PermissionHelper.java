/*
 * Checks and requests Android runtime permissions, asking only for those not yet granted. The
 * constants are request codes meant to be passed to requestPermission.
 */
package com.dalvibex.international.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public final static int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    public final static int REQUEST_READ_PHONE_STATE = 2;

    public final static int REQUEST_CAMERA = 3;



    public static boolean hasPermission(Activity context, String permission) {
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        int phoneSdkVersion = Build.VERSION.SDK_INT;
        boolean isPermission;
        // Runtime checks apply only when both the app's target SDK and the device are API 23 or
        // higher; otherwise permissions are granted at install.
        if (targetSdkVersion >= Build.VERSION_CODES.M && phoneSdkVersion >= Build.VERSION_CODES.M) {
            int hasPermission = ContextCompat.checkSelfPermission(context, permission);
            isPermission = hasPermission == PackageManager.PERMISSION_GRANTED;
        } else {
            // 低于6.0无运行时权限，视为已授权
            isPermission = true;
        }
        return isPermission;
    }

    public static void requestPermission(Activity context, int requestCode, String... permission) {
        // Nothing is requested when no permissions are passed.
        if (permission.length == 0) {
            return;
        }

        List<String> requestPermissions = new ArrayList<>();
        for (String p : permission) {
            // Already-granted permissions are filtered out. If every one is granted, no request is
            // made, so no permission result callback arrives.
            if (!hasPermission(context, p)) {
                requestPermissions.add(p);
            }
        }

        if (requestPermissions.size() > 0) {
            String[] requestPermissionsArr = requestPermissions.toArray(new String[requestPermissions.size()]);
            ActivityCompat.requestPermissions(context, requestPermissionsArr, requestCode);
        }
    }

}
