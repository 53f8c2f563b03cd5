package com.lornetec.live800lib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查
 */
public class PermissionUtil {

    public interface onPermissonListener {
        void onSuccess();

        void onError();
    }

    /**
     * Decides at once: a granted permission calls onSuccess; otherwise the permission is requested
     * under requestCode and onError is called, so the action is tried again after the user
     * grants it.
     */
    public static void setPermissonListener(Activity activity, String permission, int requestCode, onPermissonListener listener) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            listener.onError();
        }
    }
}
