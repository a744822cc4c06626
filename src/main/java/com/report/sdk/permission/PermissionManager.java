/*
 * Wraps Android runtime permission checks and requests behind static methods, and reports each
 * outcome through a PermissionCallback. If everything is already granted, askForPermission calls
 * back at once. Otherwise it records a pending PermissionRequest in a shared static list and asks
 * the system, using that request's code. The host activity must pass its permission result to
 * onRequestPermissionResult. That method finds the pending entry by code, reports granted or
 * refused through verifyPermissions, and then drops the entry.
 */
package com.report.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager {

    private final static String TAG = "PermissionManager";

    /**
     * Pending requests waiting for a system result, shared by all callers. An entry is added only
     * when a request is actually sent and removed only by onRequestPermissionResult, so a result
     * that never arrives leaves its entry here.
     */
    private static ArrayList<PermissionRequest> permissionRequests = new ArrayList<>();

    /**
     * 检测是否已获得权限
     *
     * @param context    context
     * @param permission 权限名称
     * @return 有权限返回true, 反之返回false
     */
    public static boolean checkPermission(Activity context, String permission) {
        // A null activity fails fast with an unchecked exception instead of reaching the support
        // library.
        if (context == null) {
            throw new RuntimeException("permission context is null");
        }

        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, permission);
    }

    /**
     * 是否需要向用户说明申请权限的原因, 用于权限被拒绝时的提示
     *
     * @param activity   activity
     * @param permission 权限名称
     * @return true 用户曾拒绝过且未勾选"不再询问", false 首次申请或已勾选"不再询问"
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity,
                                                               String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 动态申请权限
     *
     * @param activity           activity
     * @param permission         申请的权限名称
     * @param permissionCallback 权限申请结果回调
     */
    public static void askForPermission(Activity activity, String permission, PermissionCallback permissionCallback) {
        // Wraps the single name in a one-element array so both overloads share the same request
        // and callback path.
        askForPermission(activity, new String[]{permission}, permissionCallback);
    }

    /**
     * 动态申请权限
     *
     * @param activity           activity
     * @param permissions        申请的权限名称
     * @param permissionCallback 权限申请结果回调
     */
    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback permissionCallback) {

        // Without a callback nothing is checked or requested, since there would be no way to
        // report the outcome.
        if (permissionCallback == null) {
            return;
        }

        // If any one permission is missing, the whole array is requested again, including the ones
        // already granted.
        if (!hasPermission(activity, permissions)) {

            // Copies the names into a new list so the stored request does not share the caller's
            // array.
            PermissionRequest permissionRequest = new PermissionRequest(new ArrayList<>(Arrays.asList(permissions)),
                    permissionCallback);
            // The entry is stored before the system is asked, so it already exists when the result
            // comes back to onRequestPermissionResult.
            permissionRequests.add(permissionRequest);

            // The code comes from the stored request, and it is what links the later result to
            // this callback.
            ActivityCompat.requestPermissions(activity, permissions,
                    permissionRequest.getRequestCode());
        } else {
            // 有权限，直接回调
            permissionCallback.permissionGranted();
        }
    }

    /**
     * 判断是否具有权限
     *
     * @param context     context
     * @param permissions 要判断的权限署名
     * @return true 已获得全部权限, false 存在至少一个未获得权限
     */
    public static boolean hasPermission(Activity context, String[] permissions) {

        boolean isPermissionGranted;

        // Stops at the first missing permission. An empty array never enters the loop and so
        // counts as fully granted.
        for (String permission : permissions) {

            isPermissionGranted = ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED;
            if (!isPermissionGranted) {
                return false;
            }
        }

        return true;
    }

    /**
     * 权限询问结果回调
     */
    public static void onRequestPermissionResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {

        // Builds a probe that carries only the request code. Because contains and indexOf compare
        // with equals, finding the stored entry depends on how PermissionRequest defines equality.
        PermissionRequest permissionRequest = new PermissionRequest(requestCode);
        if (permissionRequests.contains(permissionRequest)) {
            // Swaps the probe for the stored entry, which is the one holding the caller's
            // callback.
            permissionRequest = permissionRequests.get(permissionRequests.indexOf(permissionRequest));

            if (permissionRequest.getPermissionCallback() != null) {
                // 如果都授权
                if (verifyPermissions(grantResults)) {
                    permissionRequest.getPermissionCallback().permissionGranted();
                } else {
                    permissionRequest.getPermissionCallback().permissionRefused();
                }
            }

            // Removed after the callback runs, so each request code is answered once; a code with
            // no stored entry is ignored.
            permissionRequests.remove(permissionRequest);
        }
    }

    /**
     * 判断是否全部同意
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array means the request was cancelled, and nothing was granted.
        if (grantResults.length == 0) {
            return false;
        }
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            // Any single result that is not granted makes the whole request count as refused.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 为什么要申请权限
     *
     * @param activity      activity
     * @param msg           提示的信息
     * @param okListener    点击确定监听器
     */
    private static void showMessageOKCancel(Activity activity, String msg,
                                            DialogInterface.OnClickListener okListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", okListener)
                .create();
        dialog.show();
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        //设置"确定"按钮字体颜色
        buttonPositive.setTextColor(Color.BLUE);
    }

}
