/*
 * Checks a batch of runtime permissions and requests only the ones not yet granted, then sorts the
 * outcome once the system dialog closes. checkAndRequestMorePermissions is called first. The
 * Activity's onRequestPermissionsResult then passes the same array to
 * onRequestMorePermissionsResult, which re-reads the current grant state instead of using the
 * grant results. toAppSetting opens the app's settings page, where a permission that can no longer
 * be requested can still be granted.
 */
package com.vallerix.proj.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具：检查并申请多个权限、处理申请结果、跳转到应用设置页
 */
public class PermissionUtils {

    /**
     * 权限都已授予时的回调
     */
    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

    /**
     * 申请结果的回调
     */
    public interface PermissionCheckCallBack {
        /** 权限都已授予 */
        void onHasPermission();

        /** 用户拒绝了权限，但还可以再次申请 */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** 用户拒绝了权限并勾选了不再询问，只能到设置页授权 */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * 返回permissions中尚未授予的权限
     */
    private static List<String> checkMorePermissions(Context context, String[] permissions) {
        // A null array gives an empty list, which both callers treat as everything granted.
        List<String> denied = new ArrayList<String>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    /**
     * 检查多个权限：都已授予时直接回调onHasPermission，否则（context为Activity时）向系统申请尚未授予的权限，
     * 结果由Activity的onRequestPermissionsResult接收
     */
    public static void checkAndRequestMorePermissions(Context context, String[] permissions, int requestCode,
                                                      PermissionRequestSuccessCallBack callBack) {
        if (context == null) {
            return;
        }
        List<String> denied = checkMorePermissions(context, permissions);
        // If permissions are missing and the context is not an Activity, the code falls through:
        // nothing is requested and no callback runs.
        if (denied.isEmpty()) {
            if (callBack != null) {
                callBack.onHasPermission();
            }
        } else if (context instanceof Activity) {
            // Only the denied subset is requested. For example, asking for CAMERA and RECORD_AUDIO
            // with CAMERA already granted requests only RECORD_AUDIO.
            ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    /**
     * 申请结果返回后再次检查：都已授予回调onHasPermission；有被拒绝且不可再询问的回调
     * onUserHasAlreadyTurnedDownAndDontAsk；否则回调onUserHasAlreadyTurnedDown
     */
    public static void onRequestMorePermissionsResult(Context context, String[] permissions,
                                                      PermissionCheckCallBack callBack) {
        if (context == null || callBack == null) {
            return;
        }
        List<String> denied = checkMorePermissions(context, permissions);
        if (denied.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        // A single denied permission without a rationale is enough to report the whole denied set
        // as don't-ask. A non-Activity context cannot query the rationale, so it is always put in
        // that group.
        boolean dontAsk = false;
        for (String permission : denied) {
            if (!(context instanceof Activity)
                    || !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                dontAsk = true;
                break;
            }
        }
        String[] deniedArray = denied.toArray(new String[denied.size()]);
        if (dontAsk) {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(deniedArray);
        } else {
            callBack.onUserHasAlreadyTurnedDown(deniedArray);
        }
    }

    /**
     * 跳转到本应用的系统设置页
     */
    public static void toAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Needed when the context is not an Activity, such as the application context, because
        // starting an activity from outside an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
