/*
 * Outcome of a permission request: one call when granted, one when refused.
 */
package com.report.sdk.permission;

/**
 * 权限申请结果回调
 */
public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
