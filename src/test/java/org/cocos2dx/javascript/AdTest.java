/*
 * Drives AppActivity's ad bridge calls (show, preload, show preloaded, close) against the backend
 * from AppTest. It checks three outcomes: the AD_EVENT scripts handed to the game, the ad views in
 * the window, and the ad log records the backend received. Every wait is bounded by AppTest's
 * ten-second limit, and log counts cover only records made after this test's launch.
 */
package org.cocos2dx.javascript;

import android.view.View;
import android.view.ViewGroup;

import com.ml.mladsdk.BannerAdView;
import com.ml.mladsdk.InterstitialAdView;
import com.ml.mladsdk.InterstitialReAdView;
import com.ml.mladsdk.MLAdCenterSDK;
import com.ml.mladsdk.R;
import com.ml.mladsdk.SplashAdView;
import com.ml.mladsdk.config.Position;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AdTest extends AppTest {
    private int base;

    @Before
    public void mark() {
        // JUnit runs AppTest's launchApp before this, so logs from the launch itself fall below
        // base.
        base = server.adLogs().size();
    }

    private String event(String event, String space) {
        // E.g. event("SHOW", "banner") gives 'AD_EVENT', 'SHOW', 'banner', which is matched as a
        // substring of whole scripts.
        return "'AD_EVENT', '" + event + "', '" + space + "'";
    }

    private int logs(String space, String type) {
        int count = 0;
        // Only records after base count; comparing with space.equals keeps a record that lacks
        // either field from throwing.
        for (Map<String, String> adLog : server.adLogs().subList(base, server.adLogs().size())) {
            if (space.equals(adLog.get("spaceName")) && type.equals(adLog.get("logType"))) count++;
        }
        return count;
    }

    private void awaitLog(final String space, final String type, final int count) throws Exception {
        // The wait ends only when the count equals count exactly, so a count that has already gone
        // past it times out.
        await(() -> logs(space, type) == count);
    }

    private <T extends View> T find(Class<T> type) {
        return find(app.getWindow().getDecorView(), type);
    }

    /**
     * Searches depth-first in child order, checking the view itself first; the first match wins,
     * and null means none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View firstLeaf(View view) {
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) view = ((ViewGroup) view).getChildAt(0);
        return view;
    }

    // Shows a preloaded space once its load is in: until then the app answers ERROR, and the game asks again.
    private void showPreloaded(final String space) throws Exception {
        AppActivity.showPreloadAd(space);
        await(() -> {
            // Each taken script is also kept in scripts, so later awaitScript calls still see it.
            for (String script : Cocos2dxJavascriptJavaBridge.takeScripts()) {
                scripts.add(script);
                if (script.contains(event("SHOW", space))) return true;
                // An ERROR asks again at once; the next answer is read on a later poll.
                if (script.contains(event("ERROR", space))) AppActivity.showPreloadAd(space);
            }
            return false;
        });
    }

    // banner with no position shows on attach; a click on its ad view reaches JS and ad/log (no login needed)
    @Test
    public void bannerShowAndClick() throws Exception {
        AppActivity.showAd("banner", 0, 0, -1, -1);
        awaitScript(event("SHOW", "banner"));
        // Exactly one show log is expected before the click.
        awaitLog("banner", "show", 1);
        BannerAdView banner = find(BannerAdView.class);
        assertNotNull(banner);
        firstLeaf(banner).performClick();
        awaitScript(event("CLICK", "banner"));
        awaitLog("banner", "click", 1);
    }

    // interstitial needs a position; closeAd(space) and closeAd(Position) remove it and log close
    @Test
    public void interstitialShowAndClose() throws Exception {
        AppActivity.showAd("interstitial", 0, 0, -1, -1);
        // With no size the interstitial must stay hidden: no SHOW script after idling, and no
        // view.
        assertFalse(scriptsAfterIdle().toString().contains(event("SHOW", "interstitial")));
        assertNull(find(InterstitialAdView.class));

        AppActivity.showAd("interstitial", 0, 0, 600, 400);
        awaitScript(event("SHOW", "interstitial"));
        awaitLog("interstitial", "show", 1);
        assertNotNull(find(InterstitialAdView.class));
        AppActivity.closeAd("interstitial");
        await(() -> find(InterstitialAdView.class) == null);
        awaitLog("interstitial", "close", 1);

        AppActivity.showAd("interstitial", 0, 0, 600, 400);
        // Counts are cumulative from base, so the second show makes 2.
        awaitLog("interstitial", "show", 2);
        assertNotNull(find(InterstitialAdView.class));
        // Closes by the same four numbers given to showAd, not by space name.
        MLAdCenterSDK.closeAd(new Position(0, 0, 600, 400));
        await(() -> find(InterstitialAdView.class) == null);
        awaitLog("interstitial", "close", 2);
    }

    // splash shows full screen; its skip control closes and removes it
    @Test
    public void splashShowAndSkip() throws Exception {
        AppActivity.showAd("splash", 0, 0, -1, -1);
        awaitScript(event("SHOW", "splash"));
        awaitLog("splash", "show", 1);
        SplashAdView splash = find(SplashAdView.class);
        // If the splash view was not found, this throws and fails the test.
        splash.findViewById(R.id.tv_skip).performClick();
        awaitScript(event("CLOSE", "splash"));
        // This check does not wait, so the view must already be removed by the time CLOSE is seen.
        assertNull(find(SplashAdView.class));
        awaitLog("splash", "close", 1);
    }

    // reward video through ByteDance (video) and, after its no fill, through GDT (video_fallback)
    @Test
    public void rewardVideo() throws Exception {
        // Both spaces start before any waiting; awaitScript scans all scripts kept so far, so the
        // order in which they arrive does not matter.
        AppActivity.showAd("video", 0, 0, -1, -1);
        AppActivity.showAd("video_fallback", 0, 0, -1, -1);
        for (String space : new String[]{"video", "video_fallback"}) {
            awaitScript(event("SHOW", space));
            awaitScript(event("VIDEO_COMPLETE", space));
            awaitScript(event("CLOSE", space));
            for (String type : new String[]{"show", "complete", "close"}) awaitLog(space, type, 1);
        }
        for (Map<String, String> adLog : server.adLogs().subList(base, server.adLogs().size())) {
            // Each log of either space must name the config id expected for that space.
            if (adLog.get("spaceName").startsWith("video")) assertEquals(adLog.get("spaceName").equals("video") ? "101-1" : "102-2", adLog.get("configId"));
        }
    }

    // configs walked to the next on no fill (ByteDance to GDT and back) or on a channel this client has no SDK for;
    // ERROR and an "error" log once all fail
    @Test
    public void fallbackAndError() throws Exception {
        // All spaces are requested at once and only then awaited, so their loads overlap.
        AppActivity.showAd("banner_fallback", 0, 0, -1, -1);
        AppActivity.showAd("splash_fallback", 0, 0, -1, -1);
        AppActivity.showAd("interstitial_fallback", 0, 0, 600, 400);
        AppActivity.showAd("banner_empty", 0, 0, -1, -1);
        for (String space : new String[]{"video_other", "banner_other", "interstitial_other"}) {
            AppActivity.showAd(space, 0, 0, 600, 400);
        }
        awaitScript(event("SHOW", "banner_fallback"));
        awaitScript(event("SHOW", "interstitial_fallback"));
        awaitScript(event("SHOW", "splash_fallback"));
        awaitScript(event("ERROR", "banner_empty"));
        awaitLog("banner_empty", "error", 1);
        for (String space : new String[]{"video_other", "banner_other", "interstitial_other"}) {
            awaitScript(event("SHOW", space));
        }
        // After idling, banner_empty must still have no SHOW, so its ERROR was final.
        assertFalse(scriptsAfterIdle().toString().contains(event("SHOW", "banner_empty")));
    }

    // a space with no configs at all reports ERROR to the game, and its view goes
    @Test
    public void noConfigsReportError() throws Exception {
        for (String space : new String[]{"video_none", "banner_none", "interstitial_none"}) {
            AppActivity.showAd(space, 0, 0, 600, 400);
            // Each space is awaited before the next one is requested.
            awaitScript(event("ERROR", space));
        }
        assertNull(find(BannerAdView.class));
        assertNull(find(InterstitialAdView.class));
        AppActivity.preloadAd("interstitial_none", 0, 0, 600, 400);
        idle();
        // Clearing drops the interstitial_none ERROR kept from the loop, so the one awaited below
        // is newer.
        scripts.clear();
        AppActivity.showPreloadAd("interstitial_none");
        awaitScript(event("ERROR", "interstitial_none"));
        assertNull(find(InterstitialReAdView.class));
    }

    // preload then show / close; a space never preloaded gives ERROR
    @Test
    public void preloadedInterstitial() throws Exception {
        AppActivity.showPreloadAd("interstitial");
        awaitScript(event("ERROR", "interstitial"));

        AppActivity.preloadAd("interstitial", 0, 0, 600, 400);
        idle();
        // Preloading alone must not put the view on screen.
        assertNull(find(InterstitialReAdView.class));
        showPreloaded("interstitial");
        awaitLog("interstitial", "show", 1);
        assertNotNull(find(InterstitialReAdView.class));
        AppActivity.closePreloadAd("interstitial");
        awaitScript(event("CLOSE", "interstitial"));
        assertNull(find(InterstitialReAdView.class));
        awaitLog("interstitial", "close", 1);

        // No idle here, because showPreloaded keeps asking until the load is in.
        AppActivity.preloadAd("interstitial_fallback", 0, 0, 600, 250);
        showPreloaded("interstitial_fallback");
        // Closes through the view's own close control instead of closePreloadAd; a missing view
        // throws here.
        find(InterstitialReAdView.class).findViewById(R.id.img_wrong).performClick();
        awaitScript(event("CLOSE", "interstitial_fallback"));
        assertNull(find(InterstitialReAdView.class));

        AppActivity.preloadAd("interstitial_other", 0, 0, 600, 400);
        idle();
        showPreloaded("interstitial_other");
    }

    // a preloaded ByteDance ad that fails to render when shown (no size to lay it out in) gives way to the next ad
    @Test
    public void preloadedAdThatFailsToRender() throws Exception {
        AppActivity.preloadAd("interstitial", 0, 0, -1, -1);
        idle();
        showPreloaded("interstitial");
        // Only the final show log is checked, not which ad supplied it.
        awaitLog("interstitial", "show", 1);
    }
}
