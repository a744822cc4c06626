/*
 * Shows one banner ad inside this FrameLayout by trying ad configs in turn until one platform
 * delivers. The constructor inflates the banner layout and posts the first loadAdFromConfig call.
 * Each call takes the head config, removes it, and hands off to the ByteDance express loader or
 * the GDT native loader according to its channel class. Every failure callback from either SDK
 * calls loadAdFromConfig again, so the list works as a fallback queue that shrinks by one per
 * attempt. When the list is empty, the error listener, the remove listener and an "error" log
 * fire. On success bannerView is added to this view, and show, click and close events go to the
 * listener and to MLADSDK.uploadAdLog under the current config's id.
 */
package com.ml.mladsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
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

public class BannerAdView extends FrameLayout {

    private AdSdkListener adSdkListener;  //监听
    private AdViewRemoveClickListener removeClickListener;

    TTAdNative adNative; //穿山甲原生广告

    private TTNativeExpressAd expressAd; //穿山甲banner

    private Activity activity;
    private String placeId;
    private InitParams.AppIdConfig.AdPlatforms adPlatforms;
    private List<AdConfigListBean> configList; //广告配置列表，某个平台广告不可用时，取下一个配置进行拉取

    /**
     * Config of the attempt in progress. Every uploadAdLog call uses its id, and it still holds
     * the last tried config when the list runs out, so the "error" log names that config.
     */
    private AdConfigListBean currentConfig;
    private NativeAD nativeAd;

    /**
     * Root of the inflated banner layout. Each success path adds it to this view, so this view
     * stays empty while loading and after every config has failed.
     */
    private View bannerView;

    /**
     * The list is kept by reference and consumed as configs are tried, so the caller's list
     * shrinks. Loading starts once the view is attached, after both setters have run.
     */
    public BannerAdView(@NonNull Activity context, String placeId, InitParams.AppIdConfig.AdPlatforms adPlatforms, List<AdConfigListBean> configList) {
        super(context);
        this.activity = context;
        this.placeId = placeId;
        this.adPlatforms = adPlatforms;
        this.configList = configList;
        inflateBannerView();
    }

    private void inflateBannerView(){
        // Inflated without a parent, so it is not part of this view until a success path calls
        // addView(bannerView).
        bannerView = View.inflate(activity, R.layout.listitem_ad_banner, null);
        post(new Runnable() {
            @Override
            public void run() {
                // bannerView itself is the container: the ByteDance path replaces its children
                // with the rendered express view, and the GDT path fills in its existing child
                // views.
                loadAdFromConfig(bannerView);
            }
        });
    }

    /**
     * Each call consumes exactly one config, and the SDK failure callbacks and the unknown-channel
     * branch re-enter it, until an ad is attached or the list is empty. Example: with [A
     * (ByteDance), B (GDT)], a load error on A triggers a call that removes and tries B; if B then
     * reports onNoAD, the next call finds the list empty and logs "error" with B's id.
     */
    private void loadAdFromConfig(View view){
        if (configList == null || configList.size() == 0) { //没有可用配置或者遍历完全部配置失败
            if (adSdkListener != null) adSdkListener.onADError();
            if (removeClickListener != null) removeClickListener.onRemove();
            if (currentConfig != null) MLADSDK.getInstance().uploadAdLog(placeId, currentConfig.getConfigId(), "error");
        }else {
            currentConfig = configList.get(0);
            // remove(Object) drops the first element equal to the one just read, which is the
            // head, so the next call sees the following config.
            configList.remove(currentConfig);
            // A channel class other than these two moves on to the next config.
            if (currentConfig.getChannel().getChannelClass().equals("ByteDance")){ //字节跳动穿山甲
                // The banner layout's root must be a ViewGroup, otherwise this cast throws
                // ClassCastException.
                loadByteDanceAd((ViewGroup) view,adPlatforms.getByteDance().getAppId(),currentConfig.getConfig().getCodeId());
            }else if (currentConfig.getChannel().getChannelClass().equals("GDT")){ //优量汇
                loadGdtAd(view,adPlatforms.getGdt().getAppId(),currentConfig.getConfig().getAdId());
            }else {
                loadAdFromConfig(view);
            }
        }
    }

    private void loadByteDanceAd(ViewGroup contentLayout, String appId, String codeId){
        // A new TTAdNative is obtained through CSJTTAdManagerHolder for the configured ByteDance
        // app id on every ByteDance attempt.
        adNative = CSJTTAdManagerHolder.getInstance(activity,appId).createAdNative(activity);
        //设置广告参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DisplayUtils.px2dp(activity,bannerView.getWidth()), DisplayUtils.px2dp(activity,bannerView.getHeight())) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640,320 )
                .build();

        //banner广告加载
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) { //广告加载失败，尝试下一个配置
                loadAdFromConfig(contentLayout);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result counts as a failure and moves on to the next config.
                if (ads == null || ads.size() == 0){
                    loadAdFromConfig(contentLayout);
                    return;
                }

                //只使用返回的第一个广告
                expressAd = ads.get(0);
                // The interaction listener is bound before render() so that the render success or
                // failure callback reaches bindExpressAd's handlers.
                bindExpressAd(contentLayout,expressAd);
                expressAd.render();
            }
        });
    }

    //绑定banner
    private void bindExpressAd(final ViewGroup contentLayout, TTNativeExpressAd adData){
        adData.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // Click and show are logged with the config that was current when the ad loaded.
                MLADSDK.getInstance().uploadAdLog(placeId, currentConfig.getConfigId(), "click");
                if (adSdkListener != null) adSdkListener.onADClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                MLADSDK.getInstance().uploadAdLog(placeId, currentConfig.getConfigId(), "show");
                if (adSdkListener != null) adSdkListener.onADShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A render failure is handled like a load failure and advances to the next config.
                loadAdFromConfig(contentLayout);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clears the layout's current children before inserting the rendered express view,
                // then attaches the whole banner layout to this view.
                contentLayout.removeAllViews();
                contentLayout.addView(view);
                addView(bannerView);
            }
        });
    }

    private void loadGdtAd(View view, String appId, String positionId){
        // A new NativeAD is built for each GDT attempt. loadAD(1) below requests a single ad, and
        // this listener handles every outcome.
        nativeAd = new NativeAD(activity, appId,positionId, new NativeAD.NativeAdListener() {
            @Override
            public void onNoAD(AdError adError) {
                loadAdFromConfig(view);
            }

            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // Only the first returned ad is used. An empty list advances to the next config.
                if (list.size() > 0){
                    final NativeADDataRef ref = list.get(0);

                    ImageView iconView = view.findViewById(R.id.iv_logo);
                    Glide.with(activity).load(ref.getIconUrl()).into(iconView);

                    // The ids are mapped crosswise: tv_title receives the ad description and
                    // tv_source the ad title.
                    TextView detailText = view.findViewById(R.id.tv_title);
                    TextView titleText = view.findViewById(R.id.tv_source);
                    TextView detailButton = view.findViewById(R.id.tv_state);
                    ImageView remove = view.findViewById(R.id.img_wrong);

                    detailText.setText(ref.getDesc());
                    titleText.setText(ref.getTitle());

                    detailButton.setText(getButtonText(ref));
                    // Reports the exposure of the filled layout to the GDT SDK before the click
                    // handlers are set.
                    ref.onExposured(view);

                    detailButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ref.onClicked(v);
                            if (adSdkListener != null) adSdkListener.onADClick();
                        }
                    });

                    // The remove button sends negative feedback to the GDT SDK, notifies both
                    // listeners and logs "close".
                    remove.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ref.negativeFeedback();
                            if (removeClickListener != null) removeClickListener.onRemove();
                            if (adSdkListener != null) adSdkListener.onADClose();
                            MLADSDK.getInstance().uploadAdLog(placeId, currentConfig.getConfigId(), "close");
                        }
                    });
                    // Show is reported as soon as the views are bound, not on an SDK show
                    // callback.
                    if (adSdkListener != null) adSdkListener.onADShow();
                    MLADSDK.getInstance().uploadAdLog(placeId, currentConfig.getConfigId(), "show");
                    addView(bannerView);
                }else {
                    loadAdFromConfig(view);
                }
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                loadAdFromConfig(view);
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }
        });
        nativeAd.loadAD(1); // 加载广告
    }

    /**
     * Picks the action button label from the GDT ad. Ads that are not apps, and unknown status
     * codes, get the details label. Status 4 appends the progress only when it is above zero: for
     * example, progress 37 gives 下载中37%, and progress 0 gives plain 下载中.
     */
    private String getButtonText(NativeADDataRef ad) {
        if (ad == null) {
            return "……";
        }
        if (!ad.isAPP()) {
            return "查看详情";
        }
        switch (ad.getAPPStatus()) {
            case 1:
                return "点击启动";
            case 2:
                return "点击更新";
            case 4:
                return ad.getProgress() > 0 ? "下载中" + ad.getProgress() + "%" : "下载中";
            case 8:
                return "下载完成";
            case 16:
                return "下载失败,点击重试";
            case 0:
                return "点击下载";
            default:
                return "查看详情";
        }
    }

    /**
     * Notified when every config has failed and when the GDT remove button is tapped.
     */
    public void setRemoveClickListener(AdViewRemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    /**
     * Receives show, click, close and error events. With no listener set, those events are skipped
     * and only the uploadAdLog calls still happen.
     */
    public void setAdSdkListener(AdSdkListener adSdkListener) {
        this.adSdkListener = adSdkListener;
    }
}
