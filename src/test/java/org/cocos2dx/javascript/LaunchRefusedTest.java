/*
 * Runs the launch with every permission refused. It checks that the app still initialises and that
 * a permission request cancelled by the system counts as a refusal.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.pm.PackageManager;

import com.report.sdk.permission.PermissionCallback;
import com.report.sdk.permission.PermissionManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchRefusedTest extends AppTest {

    /**
     * AppTest reads this to refuse permissions, so the launch that AppTest awaits meets the denied
     * prompt.
     */
    @Override
    protected boolean allowPermissions() {
        return false;
    }

    // the permission request refused, the launch still inits (SDK_INIT awaited by the launch)
    @Test
    public void refusedPermissionsStillInit() throws Exception {
        // A permission was asked for, and READ_PHONE_STATE ended up denied, yet the launch still
        // reached SDK_INIT.
        assertNotNull(shadowOf(app).getLastRequestedPermission());
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE));
    }

    // a request that the system cancels answers with no results, which is no grant
    @Test
    public void cancelledPermissionRequestIsRefused() throws Exception {
        final List<String> got = new ArrayList<>();
        PermissionManager.askForPermission(app, Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                got.add("granted");
            }

            @Override
            public void permissionRefused() {
                got.add("refused");
            }
        });
        // Empty permission and result arrays mimic a cancelled request. Reusing the last request
        // code lets PermissionManager match the answer to its own request.
        app.onRequestPermissionsResult(shadowOf(app).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(Collections.singletonList("refused"), got);
    }
}
