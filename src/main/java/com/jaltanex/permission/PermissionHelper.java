/*
 * Checks and requests the storage and location permissions the app needs on Android 6.0 and above;
 * on older versions every permission counts as granted. Callers check hasPermissions and call
 * requestPermissionsIfMissing, and the answer arrives in the activity's
 * onRequestPermissionsResult. showPermissionDialog shows a dialog whose OK button opens the app's
 * system settings page.
 */
package com.jaltanex.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.jaltanex.R;

@TargetApi(23)
public class PermissionHelper {
    /**
     * Every entry must be granted for hasPermissions to return true, and every entry is included
     * in each request.
     */
    private static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Android 6.0 以上权限申请
     */
    public static void requestPermissions(Activity activity, int request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(REQUIRED_PERMISSIONS, request);
        }
    }

    /**
     * 判断权限是否都已经授予
     *
     * @param activity activity
     */
    public static boolean hasPermissions(Activity activity) {
        // The cast selects the Context overload; without it the call would resolve to this method
        // and recurse.
        return hasPermissions((Context) activity);
    }

    public static boolean hasPermissions(Context context) {
        // Stops at the first missing permission and logs its name. For example, with storage
        // granted but location denied, it logs ACCESS_FINE_LOCATION and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : REQUIRED_PERMISSIONS) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("CheckPermission", "CheckPermission: " + p);
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * 权限没有授予时，发起请求
     *
     * @param activity activity
     * @param request  request code
     */
    public static void requestPermissionsIfMissing(Activity activity, int request) {
        if (!hasPermissions(activity)) {
            requestPermissions(activity, request);
        }
    }

    /**
     * 显示权限获取失败的提示对话框
     *
     * @param context Context
     */
    public static void showPermissionDialog(final Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
        dialog.setTitle(R.string.public_tips)
                .setMessage("Failed to get permission, the APP will not be able to run normally.Please allow the relevant permissions.");
        dialog.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, "Please open the relevant permissions", Toast.LENGTH_LONG).show();
                // The toast appears first, telling the user what to switch on, and then
                // AppDetailsOpener receives this app's package name.
                AppDetailsOpener.openAppSettings(context, context.getPackageName());
            }
        }).show();
    }

}
