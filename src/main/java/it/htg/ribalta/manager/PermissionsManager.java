package it.htg.ribalta.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The runtime permissions the app asks for: phone state (device id) and camera (photos and
 * camera scanner).
 */
public class PermissionsManager {

    /**
     * Request code of requestCameraPermissions; the answer reaches the activity's permissionsOK or
     * permissionsKO.
     */
    public static final int CAMERA_PERMISSIONS_REQUEST_CODE = 300;

    private static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    public static String[] getPhonePermissionsArray() {
        return PHONE_PERMISSIONS.clone();
    }

    public static String[] getCameraPermissionsArray() {
        return CAMERA_PERMISSIONS.clone();
    }

    public static boolean hasPhonePermissions(Context ctx) {
        return hasAll(ctx, PHONE_PERMISSIONS);
    }

    public static boolean hasCameraPermissions(Context ctx) {
        return hasAll(ctx, CAMERA_PERMISSIONS);
    }

    public static void requestCameraPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, getCameraPermissionsArray(), CAMERA_PERMISSIONS_REQUEST_CODE);
    }

    private static boolean hasAll(Context ctx, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
