/*
 * Shows a full-screen splash by trying a queue of ad source configs in order. After posting,
 * loadNextAd takes the head of configList and dispatches on its channel class to the ByteDance
 * express loader or the GDT native loader. Any load error, empty result or render failure calls
 * loadNextAd again. configList is consumed in place by remove(0), so the caller's list shrinks.
 * currentConfig names the source whose show, click, close and error events go to uploadAdLog. The
 * remove listener lets the owner detach the view on skip or when the queue is empty.
 */
package com.ml.mladsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ml.mladsdk.config.AdConfigListBean;
import com.ml.mladsdk.config.CSJTTAdManagerHolder;
import com.ml.mladsdk.listener.AdViewRemoveClickListener;
import com.ml.utils.DisplayUtils;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Full-screen splash (开屏) that walks configList like BannerAdView, one platform config at a time,
 * until an ad shows. 跳过 closes it; when the configs run out it reports an error and goes away.
 */
public class SplashAdView extends FrameLayout {

    private AdSdkListener adSdkListener;
    private AdViewRemoveClickListener removeClickListener;

    private Activity activity;
    private String adRequestId;
    private InitParams.AppIdConfig.AdPlatforms adPlatforms;
    /**
     * The remaining sources; each attempt removes the head, so an entry is tried at most once.
     */
    private List<AdConfigListBean> configList;
    /**
     * The source being tried or shown. It is null until the first load and still holds the last
     * tried config after the queue empties.
     */
    private AdConfigListBean currentConfig;
    /**
     * Only set for ByteDance sources; kept so that skip can destroy it.
     */
    private TTNativeExpressAd expressAd;
    private NativeAD nativeAd;
    /**
     * Receives the rendered ByteDance view, and for GDT ads serves as both the exposure view and
     * the click target.
     */
    private ViewGroup contentLayout;

    public SplashAdView(@NonNull Activity activity, String adRequestId, InitParams.AppIdConfig.AdPlatforms adPlatforms, List<AdConfigListBean> configList) {
        super(activity);
        this.activity = activity;
        this.adRequestId = adRequestId;
        this.adPlatforms = adPlatforms;
        this.configList = configList;
        View.inflate(activity, R.layout.view_splash_ad, this);
        contentLayout = findViewById(R.id.ll_convert_view);

        findViewById(R.id.tv_skip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip destroys any ByteDance ad first, reports close, and logs it against the
                // current source before the owner removes the view. A skip before any load logs
                // nothing because currentConfig is still null.
                if (expressAd != null) expressAd.destroy();
                if (adSdkListener != null) adSdkListener.onADClose();
                if (currentConfig != null) MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "close");
                if (removeClickListener != null) removeClickListener.onRemove();
            }
        });
        // 挂到窗口后再开始加载, 这时监听已经设置好
        post(new Runnable() {
            @Override
            public void run() {
                loadNextAd();
            }
        });
    }

    private void loadNextAd() {
        // Also reached when the list was null or empty from the start; in that case no error is
        // logged, because no source was ever tried.
        if (configList == null || configList.size() == 0) { //配置用完
            if (adSdkListener != null) adSdkListener.onADError();
            if (removeClickListener != null) removeClickListener.onRemove();
            if (currentConfig != null) MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "error");
            return;
        }
        // remove(0) changes the caller's list; an unknown channel class is dropped and the next
        // entry tried, so a queue of "Other" then "GDT" ends up loading GDT.
        currentConfig = configList.remove(0);
        // The channel and its class must be present, and the comparison is case-sensitive, so
        // "gdt" falls through to the next config.
        String channelClass = currentConfig.getChannel().getChannelClass();
        if (channelClass.equals("ByteDance")) {
            loadByteDanceAd(adPlatforms.getByteDance().getAppId(), currentConfig.getConfig().getCodeId());
        } else if (channelClass.equals("GDT")) {
            loadGdtAd(adPlatforms.getGdt().getAppId(), currentConfig.getConfig().getAdId());
        } else {
            loadNextAd();
        }
    }

    private void loadByteDanceAd(String appId, String codeId) {
        // One manager per app id is shared through CSJTTAdManagerHolder, so repeated loads reuse
        // the already initialised SDK.
        TTAdNative adNative = CSJTTAdManagerHolder.getInstance(activity, appId).createAdNative(activity);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Requests a single ad, with an express view the size of the whole screen converted from
        // pixels to dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DisplayUtils.px2dp(activity, dm.widthPixels), DisplayUtils.px2dp(activity, dm.heightPixels))
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loadNextAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Receiving no ad counts as a failure and moves on to the next source.
                if (ads == null || ads.size() == 0) {
                    loadNextAd();
                    return;
                }
                // Stored before rendering starts, so skip can destroy it even while it renders.
                expressAd = ads.get(0);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "click");
                        if (adSdkListener != null) adSdkListener.onADClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Logged against currentConfig as it stands when the event fires.
                        MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "show");
                        if (adSdkListener != null) adSdkListener.onADShow();
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure advances the queue just like a load failure.
                        loadNextAd();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The ad appears only after a successful render; removeAllViews clears any
                        // earlier content first.
                        contentLayout.removeAllViews();
                        contentLayout.addView(view);
                    }
                });
                // Rendering ends in onRenderSuccess or onRenderFail above.
                expressAd.render();
            }
        });
    }

    private void loadGdtAd(String appId, String positionId) {
        nativeAd = new NativeAD(activity, appId, positionId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // An empty list moves on to the next source; the list itself is read without a
                // null check.
                if (list.size() == 0) {
                    loadNextAd();
                    return;
                }
                final NativeADDataRef ref = list.get(0);
                // The cover, title and description go into the layout's own views rather than an
                // SDK-rendered view.
                Glide.with(activity).load(ref.getImgUrl()).into((ImageView) findViewById(R.id.iv_cover));
                ((TextView) findViewById(R.id.tv_source)).setText(ref.getTitle());
                ((TextView) findViewById(R.id.tv_desc)).setText(ref.getDesc());
                // Exposure is reported on contentLayout, which also becomes the click area below.
                ref.onExposured(contentLayout);
                contentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The SDK is told about the click before it is logged and forwarded to the
                        // listener.
                        ref.onClicked(v);
                        MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "click");
                        if (adSdkListener != null) adSdkListener.onADClick();
                    }
                });
                // Show is logged as soon as the data is bound, without waiting for the image to
                // finish loading.
                MLADSDK.getInstance().uploadAdLog(adRequestId, currentConfig.getConfigId(), "show");
                if (adSdkListener != null) adSdkListener.onADShow();
            }

            @Override
            public void onNoAD(AdError adError) {
                loadNextAd();
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                loadNextAd();
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
            }
        });
        // Requests one ad; the result arrives on the listener above.
        nativeAd.loadAD(1);
    }

    public void setAdSdkListener(AdSdkListener adSdkListener) {
        this.adSdkListener = adSdkListener;
    }

    public void setRemoveClickListener(AdViewRemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }
}
