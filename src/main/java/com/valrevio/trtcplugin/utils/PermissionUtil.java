/*
 * Static helpers for Android runtime permissions: a dialog that sends the user to the system
 * overlay-permission settings screen, an overlay-permission check that branches on API level, and
 * a check that requests any missing camera, microphone and storage permissions in one batch. The
 * dialog button and the batch request cast the given Context to Activity, so callers must pass an
 * Activity. Results come back to that Activity's onActivityResult and onRequestPermissionsResult
 * under the two request codes declared here.
 */
package com.valrevio.trtcplugin.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限辅助类
 */
public class PermissionUtil {

    /**
     * Request code passed to startActivityForResult when opening the overlay settings screen, so
     * the Activity can match the result.
     */
    public static final int PERMISSION_OVERLAY_REQUESTCODE = 5004;
    /**
     * Request code for the batch runtime-permission request made by checkPermission.
     */
    public static final int REQ_PERMISSION_CODE = 0x1000;

    /**
     * Cancel only dismisses the dialog; the positive button opens this app's overlay settings
     * page, addressed by a package: URI built from the Activity's package name.
     */
    public static void showOverlayPermissionTips(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("请先开启悬浮窗权限后再进行缩放")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //进入设置页面
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ((Activity) context).getPackageName()));
                        ((Activity) context).startActivityForResult(intent, PERMISSION_OVERLAY_REQUESTCODE);
                    }
                })
                .show();
    }

    /**
     * Decides by API level: below KitKat it always returns true, from Marshmallow on it uses
     * Settings.canDrawOverlays, and in between it queries AppOpsManager through reflection.
     */
    public static boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }

        try {
            // Reads Context.APP_OPS_SERVICE and calls getSystemService reflectively, then compares
            // the mode returned by checkOp for the fixed op code 24 with
            // AppOpsManager.MODE_ALLOWED.
            Class<?> clazz = Class.forName("android.content.Context");
            Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
            field.setAccessible(true);
            Object object = field.get(clazz);
            // A non-String constant means the service cannot be looked up, so the check reports no
            // permission.
            if (!(object instanceof String)) {
                return false;
            }
            String serviceName = (String) object;
            Method method = clazz.getMethod("getSystemService", String.class);
            object = method.invoke(context, serviceName);
            clazz = Class.forName("android.app.AppOpsManager");
            Field modeAllowedField = clazz.getDeclaredField("MODE_ALLOWED");
            modeAllowedField.setAccessible(true);
            Method checkOpMethod = clazz.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
            // Outside a Binder call, getCallingUid returns this process's own uid, so the query is
            // about this app's package.
            object = checkOpMethod.invoke(object, 24, Binder.getCallingUid(), context.getPackageName());
            int mode = ((Integer) object).intValue();
            return mode == modeAllowedField.getInt(clazz);
        } catch (Exception e) {
        }
        // Any reflection failure, such as a missing field or method or a non-Integer result, ends
        // here and counts as not granted.
        return false;
    }

    //动态的获取用户的权限
    public static boolean checkPermission(Context context) {
        // Starts true so that devices below Marshmallow, where permissions are granted at install,
        // report success without prompting.
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collects only the permissions not yet granted, so an empty list means all four are
            // already held.
            List<String> needRequestPermissonList = new ArrayList<String>();
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (needRequestPermissonList.size() != 0) {
                // All missing permissions are asked for in one system dialog; false is returned
                // because the answer arrives later through the callback, so callers must wait for
                // it before using the camera or microphone.
                ActivityCompat.requestPermissions((Activity) context, needRequestPermissonList.toArray(new String[]{}), REQ_PERMISSION_CODE);
                flag = false;
            }
        }
        return flag;
    }
}
