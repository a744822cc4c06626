package org.cocos2dx.javascript;

import com.kwai.monitor.log.TurboAgent;
import com.report.mladsdk.MLAdReportSDK;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LaunchLoginTest extends AppTest {

    @Test
    public void launchInitsTheSdksAndTellsTheGame() throws Exception {
        // SDK_INIT was awaited by the launch itself
        assertTrue(TurboAgent.events().contains("onAppActive"));
        assertTrue(MLAdReportSDK.getInstance().getEvents().contains("init"));
    }

    @Test
    public void guestLogin() throws Exception {
        login();
    }
}
