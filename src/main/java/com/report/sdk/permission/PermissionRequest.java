/*
 * Pairs a callback with a request code. equals and hashCode use the code alone, so a probe built
 * from the code in a result finds the stored request in a set or map.
 */
package com.report.sdk.permission;

import java.util.ArrayList;

/**
 * A pending permission request, found again by its request code alone.
 */
public class PermissionRequest {
    // ActivityCompat accepts request codes in the lower 16 bits only
    private static int nextCode = 0;

    private int requestCode;
    private PermissionCallback permissionCallback;

    public PermissionRequest(ArrayList<String> permissions, PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
        // Codes run 1, 2, … 65535 and then wrap: 65535 + 1 masks to 0, and 1 follows after that.
        nextCode = (nextCode + 1) & 0xffff;
        this.requestCode = nextCode;
    }

    // Probe for a lookup by code
    public PermissionRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public PermissionCallback getPermissionCallback() {
        return permissionCallback;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PermissionRequest && ((PermissionRequest) o).requestCode == requestCode;
    }

    @Override
    public int hashCode() {
        return requestCode;
    }
}
