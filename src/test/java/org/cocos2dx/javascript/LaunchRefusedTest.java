package org.cocos2dx.javascript;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchRefusedTest extends AppTest {

    @Override
    protected boolean allowPermissions() {
        return false;
    }

    // J0: the permission request refused, the launch still inits (SDK_INIT awaited by the launch)
    @Test
    public void refusedPermissionsStillInit() throws Exception {
        assertNotNull(shadowOf(app).getLastRequestedPermission());
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE));
    }
}
