/*
 * Shows an interstitial ad inside this FrameLayout by trying ad configs in turn until one platform
 * delivers. The constructor copies each config twice into a private list, so each config gets two
 * attempts. It then picks a horizontal or standard layout from the Position's proportions, sizes
 * and offsets the container, and posts the first load. loadAdFromConfig consumes the head config
 * and hands off to ByteDance express or GDT native loading, and every failure callback re-enters
 * it; an empty list triggers the error listener, the remove listener and an "error" log. Success
 * attaches contentView, and closeAd later logs "close" and destroys a loaded ByteDance ad.
 */
package com.ml.mladsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ml.mladsdk.config.AdConfigListBean;
import com.ml.mladsdk.config.CSJTTAdManagerHolder;
import com.ml.mladsdk.config.Position;
import com.ml.mladsdk.listener.AdViewRemoveClickListener;
import com.ml.utils.DisplayUtils;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

//插屏广告
public class InterstitialAdView extends FrameLayout {

    /**
     * Set by initLayout. In the GDT path it decides whether the remove button is wired or a cover
     * image is loaded.
     */
    private boolean isHorizontal = false;

    private AdViewRemoveClickListener removeClickListener;
    private AdSdkListener adSdkListener;  //监听

    TTAdNative adNative; //穿山甲原生广告

    private TTNativeExpressAd expressAd; //穿山甲banner

    private Activity activity;
    /**
     * Pixel box of the ad container: width and height are its size, x and y its top-left margins.
     * When null, the container falls back to 300x250 dp.
     */
    private Position position;
    private String placeId;
    private InitParams.AppIdConfig.AdPlatforms adPlatforms;
    private List<AdConfigListBean> configList; //广告配置列表，某个平台广告不可用时，取下一个配置进行拉取

    private AdConfigListBean currentConfig;
    private NativeAD nativeAd;

    /**
     * Root of the chosen layout. Each success path adds it to this view, so nothing is visible
     * until an ad succeeds.
     */
    private View contentView;

    /**
     * Loading starts once the view is attached, after the listeners have been set.
     */
    public InterstitialAdView(@NonNull Activity activity, String placeId, InitParams.AppIdConfig.AdPlatforms adPlatforms, List<AdConfigListBean> list, Position position) {
        super(activity);
        this.activity = activity;
        this.position = position;
        this.placeId = placeId;
        this.adPlatforms = adPlatforms;
        // Builds a new list, so the caller's list is not changed. A null or empty list leaves
        // configList null, and the first load then reports an error.
        if (list != null && list.size() > 0) {
            configList = new ArrayList<>();
            //每个配置各尝试两次
            for (AdConfigListBean bean : list) {
                // Example: [A, B] becomes [A, A, B, B], so A gets a second attempt before B is
                // tried.
                configList.add(bean);
                configList.add(bean);
            }
        }
        initLayout();
    }

    private void initLayout(){
        // Horizontal when half the width, in integer division, exceeds the height. For example,
        // 700x300 gives 350 > 300 and is horizontal, while 601x300 gives 300 > 300, which is
        // false, so it is not.
        if (position != null && position.getWidth() / 2 > position.getHeight()){
            isHorizontal = true;
            contentView = View.inflate(activity, R.layout.horizontal_insert_ad_layout, null);
        }else {
            isHorizontal = false;
            contentView = View.inflate(activity, R.layout.interstitial_ad_layout, null);
        }

        // The ad goes into this container, not into contentView directly. Both layouts must
        // contain ll_convert_view.
        final LinearLayout containerLayout = contentView.findViewById(R.id.ll_convert_view);

        if (position != null){
            LayoutParams params = new LayoutParams(position.getWidth(),position.getHeight());
            params.setMargins(position.getX(),position.getY(),0,0);
            containerLayout.setLayoutParams(params);
        }else {
            // The fallback size matches the 300x250 dp accepted size that loadByteDanceAd requests
            // when position is null.
            containerLayout.setLayoutParams(new LayoutParams(DisplayUtils.dp2px(activity, 300),DisplayUtils.dp2px(activity,250)));
        }

        post(new Runnable() {
            @Override
            public void run() {
                loadAdFromConfig(containerLayout);
            }
        });
    }

    private void loadAdFromConfig(View view) {
        if (configList == null || configList.size() == 0) { //没有可用配置或者遍历完全部配置失败
            if (adSdkListener != null) adSdkListener.onADError();
            if (removeClickListener != null) removeClickListener.onRemove();
            if (currentConfig != null) MLADSDK.getInstance().uploadAdLog(placeId, currentConfig.getConfigId(), "error");
        }else {
            currentConfig = configList.get(0);
            // remove(Object) removes only the first equal element, so a duplicated config stays
            // for its second try. Example: [A, A, B, B] becomes [A, B, B] while A is attempted.
            configList.remove(currentConfig);
            // Any other channel class moves on to the next config.
            if (currentConfig.getChannel().getChannelClass().equals("ByteDance")){ //字节跳动穿山甲
                // The container is a LinearLayout, so the cast to ViewGroup holds.
                loadByteDanceAd((ViewGroup) view,adPlatforms.getByteDance().getAppId(),currentConfig.getConfig().getCodeId());
            }else if (currentConfig.getChannel().getChannelClass().equals("GDT")){ //优量汇
                loadGdtAd(view,adPlatforms.getGdt().getAppId(),currentConfig.getConfig().getAdId());
            }else {
                loadAdFromConfig(view);
            }
        }
    }

    private void loadByteDanceAd(ViewGroup contentLayout, String appId, String codeId){
        adNative = CSJTTAdManagerHolder.getInstance(activity,appId).createAdNative(activity);
        //设置广告参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(position == null ? 300 : DisplayUtils.px2dp(activity,position.getWidth()), position == null ? 250 : DisplayUtils.px2dp(activity,position.getHeight())) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640,400 )
                .build();

        //banner广告加载
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) { //广告加载失败，尝试下一个配置
                loadAdFromConfig(contentLayout);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0){
                    loadAdFromConfig(contentLayout);
                    return;
                }

                //只使用返回的第一个广告
                expressAd = ads.get(0);
                // Bound before render() so that the render result callback reaches these handlers.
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
                // A render failure advances to the next config, which may be the same config's
                // second copy.
                loadAdFromConfig(contentLayout);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clears the container before inserting the rendered express view, then attaches
                // the full layout to this view.
                contentLayout.removeAllViews();
                contentLayout.addView(view);
                addView(contentView);
            }
        });
    }

    private void loadGdtAd(View view, String appId, String positionId){
        // A new NativeAD is built for each GDT attempt. loadAD(1) below requests a single ad.
        nativeAd = new NativeAD(activity, appId,positionId, new NativeAD.NativeAdListener() {
            @Override
            public void onNoAD(AdError adError) {
                loadAdFromConfig(view);
            }

            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if (list.size() > 0){
                    final NativeADDataRef ref = list.get(0);

                    ImageView iconView = view.findViewById(R.id.iv_logo);
                    Glide.with(activity).load(ref.getIconUrl()).into(iconView);

                    // These ids must exist in both layouts, because this code runs whichever
                    // layout was inflated.
                    TextView detailText = view.findViewById(R.id.tv_desc);
                    TextView titleText = view.findViewById(R.id.tv_source);
                    Button detailButton = view.findViewById(R.id.btn_create);

                    detailText.setText(ref.getDesc());
                    titleText.setText(ref.getTitle());

                    detailButton.setText(getButtonText(ref));
                    // Reports the exposure of the container to the GDT SDK.
                    ref.onExposured(view);

                    detailButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ref.onClicked(v);
                            if (adSdkListener != null) adSdkListener.onADClick();
                            MLADSDK.getInstance().uploadAdLog(placeId, currentConfig.getConfigId(), "click");
                        }
                    });
                    // Show is logged and reported as soon as the views are bound, not on an SDK
                    // callback.
                    MLADSDK.getInstance().uploadAdLog(placeId, currentConfig.getConfigId(), "show");
                    if (adSdkListener != null) adSdkListener.onADShow();
                    addView(contentView);

                    // Only the horizontal layout's img_wrong is wired as a close button. The other
                    // layout instead gets the ad's main image in iv_cover.
                    if (isHorizontal){
                        ImageView remove = view.findViewById(R.id.img_wrong);
                        remove.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends negative feedback to the GDT SDK, then notifies both
                                // listeners and logs "close".
                                ref.negativeFeedback();
                                if (removeClickListener != null) removeClickListener.onRemove();
                                if (adSdkListener != null) adSdkListener.onADClose();
                                MLADSDK.getInstance().uploadAdLog(placeId, currentConfig.getConfigId(), "close");
                            }
                        });
                    }else {
                        ImageView coverImageView = view.findViewById(R.id.iv_cover);
                        Glide.with(activity).load(ref.getImgUrl()).into(coverImageView);
                    }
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
     * Does nothing before any config has been tried. Otherwise it logs "close" and destroys the
     * ByteDance express ad if one was loaded; it does not remove views or notify listeners.
     */
    public void closeAd(){
        if (currentConfig != null){
            MLADSDK.getInstance().uploadAdLog(placeId, currentConfig.getConfigId(), "close");
            if (expressAd != null) expressAd.destroy();
        }
    }

    /**
     * Same label mapping as the banner: non-app ads and unknown statuses get the details label,
     * and status 4 shows the progress percent only when it is above zero.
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
     * Notified when every config has failed and when the horizontal layout's remove button is
     * tapped.
     */
    public void setRemoveClickListener(AdViewRemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    /**
     * Receives show, click, close and error events. Setting it before the posted first load runs
     * ensures an early failure is reported.
     */
    public void setAdSdkListener(AdSdkListener adSdkListener) {
        this.adSdkListener = adSdkListener;
    }
}
