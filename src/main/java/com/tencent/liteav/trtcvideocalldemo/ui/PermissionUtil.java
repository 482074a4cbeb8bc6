/*
 * Checks and requests the permissions a call screen needs: drawing over other apps, plus camera,
 * microphone and storage. The overlay check depends on the API level, and below API 23 it uses
 * reflection on AppOpsManager. The two request paths report back to the calling Activity under the
 * two request-code constants, so the caller must be an Activity and must handle those codes.
 */
package com.tencent.liteav.trtcvideocalldemo.ui;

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

public class PermissionUtil {
    /**
     * The result of the overlay settings screen comes back to the Activity's onActivityResult with
     * this code.
     */
    public static final int PERMISSION_OVERLAY_REQUESTCODE = 5004;
    /**
     * Request code 0x1000 (4096); onRequestPermissionsResult receives this value for the batch
     * request made by checkPermission.
     */
    public static final int REQ_PERMISSION_CODE = 0x1000;

    /**
     * 悬浮窗权限提示
     */
    public static void showOverlayPermissionTips(Context context) {
        // The context must be an Activity, because the positive button casts it to start the
        // settings screen for a result. The negative button does nothing beyond closing the
        // dialog.
        new AlertDialog.Builder(context)
                .setMessage("请先开启悬浮窗权限后再进行缩放")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"
                                , Uri.parse("package:" + ((Activity) context).getPackageName()));
                        ((Activity) context).startActivityForResult(intent, PERMISSION_OVERLAY_REQUESTCODE);
                    }
                })
                .show();
    }

    public static boolean checkFloatPermission(Context context) {
        // Below KITKAT no check is made, and the permission is reported as granted.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }else{
            // API 23 以下通过反射调用 AppOpsManager.checkOp 检查悬浮窗权限
            try {
                // Any reflection or invocation failure ends in the catch and returns false, so the
                // overlay is then treated as not permitted.
                Class cls = Class.forName("android.content.Context");
                Field field= cls.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // APP_OPS_SERVICE is static, so the argument to get is ignored. If the value is
                // not a String, the lookup cannot continue and the method returns false.
                Object obj = field.get(cls);
                if (!(obj instanceof String)) return false;
                String serviceName=(String)obj;
                obj=cls.getMethod("getSystemService", String.class).invoke(context, serviceName);
                cls=Class.forName("android.app.AppOpsManager");
                Field modeAllowedField=cls.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);
                Method method=cls.getMethod("checkOp", int.class, int.class, String.class);
                // Calls checkOp with op code 24, the calling uid and this package. The returned
                // mode counts as granted only when it equals MODE_ALLOWED, which is also read by
                // reflection.
                int result=(int)method.invoke(obj,24, Binder.getCallingUid(),context.getPackageName());
                return result== modeAllowedField.getInt(cls);
            }catch (Exception e){return false;}
        }
    }

    /**
     * 检查权限
     *
     * @return 是否允许
     */
    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // All missing permissions are requested in one call. Here false means the request is
            // pending, not denied. For example, if only CAMERA and RECORD_AUDIO are missing, the
            // array holds those two and the method returns false.
            if (permissionList.size() != 0) {
                ActivityCompat.requestPermissions((Activity) context
                        , permissionList.toArray(new String[0]), REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }
}
