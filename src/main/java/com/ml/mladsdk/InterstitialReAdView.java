/*
 * Shows one native ad in a sized layout. The ad comes from a queue of configs, each one a
 * ByteDance express banner or a GDT native ad. The constructor builds the queue, and initView
 * inflates the layout and calls loadNextAd, which takes configs from the front one at a time.
 * Every load or render failure calls loadNextAd again, so the queue works as a fallback chain
 * until it is empty and the error and remove callbacks fire. A load only stores its result in
 * expressAd or nativeAdData, and the caller must then call renderAd to display it. currentBean is
 * shared by all callbacks, which log against its config id.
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

public class InterstitialReAdView extends FrameLayout {

    private Activity activity;
    private String adKey;
    private AdViewRemoveClickListener removeClickListener;
    private TTNativeExpressAd expressAd;
    /**
     * Recreated on every ByteDance load, including reloads.
     */
    TTAdNative adNative;
    private NativeAD nativeAd;
    /**
     * Configs still to try; loadNextAd removes from the front until the list is empty.
     */
    private List<AdConfigListBean> adConfigList;
    /**
     * The config most recently taken from the queue. reloadAd repeats it, renderAd picks its
     * branch from its channel, and every log upload reports its config id.
     */
    private AdConfigListBean currentBean;
    private boolean isHorizontal = false;
    /**
     * The last GDT ad that loaded. renderAd treats null as nothing to show.
     */
    private NativeADDataRef nativeAdData;
    private AdSdkListener adSdkListener;
    private Position position;
    /**
     * Root of the inflated layout. It is also the ViewGroup that receives the rendered ByteDance
     * view.
     */
    private View adView;
    private InitParams.AppIdConfig.AdPlatforms adPlatforms;
    // Set when a shown ByteDance ad fails to render: the next ad that loads is shown in its place.
    private boolean showPending;


    public InterstitialReAdView(@NonNull Activity context, String adKey, InitParams.AppIdConfig.AdPlatforms adPlatforms, List<AdConfigListBean> adConfigList, Position position) {
        super(context);
        activity = context;
        this.position = position;
        this.adKey = adKey;
        this.adPlatforms = adPlatforms;
        // With a null or empty list, adConfigList stays null: the first loadNextAd runs before any
        // listener is set, and renderAd then reports the error and removes the view.
        if (adConfigList != null && adConfigList.size() > 0) {
            this.adConfigList = new ArrayList<>();
            // each config is queued twice so that it gets a second attempt
            for (AdConfigListBean bean:adConfigList)
            {
                // For input [A, B] the queue is [A, A, B, B], so up to four loads are tried before
                // the error path.
                this.adConfigList.add(bean);
                this.adConfigList.add(bean);
            }
        }
        initView();
    }



    private void initView() {
        // Integer division decides the layout. For 600x250, 600/2=300 > 250, so the horizontal
        // layout is used. For 500x250, 250 is not > 250, so the vertical one is.
        if (position != null && position.getWidth() / 2 > position.getHeight()) {
            isHorizontal = true;
            adView = View.inflate(activity, R.layout.horizontal_insert_ad_layout, null);
        } else {
            isHorizontal = false;
            adView = View.inflate(activity, R.layout.interstitial_ad_layout, null);
        }
        // Sizes the inner container from the Position in pixels, with x and y as its left and top
        // margins. Without a Position it falls back to 300x250 dp.
        LinearLayout view = adView.findViewById(R.id.ll_convert_view);
        if (position != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(position.getWidth(), position.getHeight());
            params.setMargins(position.getX(), position.getY(), 0, 0);
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dp2px(activity, 300), DisplayUtils.dp2px(activity, 250)));
        }
        addView(adView);
        loadNextAd(adView);
    }

    private void loadNextAd(View view) {
        // An empty queue ends the chain. It reports the error, asks the host to remove the view,
        // and logs "error" against the last config tried, if there was one.
        if (adConfigList == null || adConfigList.size() == 0) {
            if (adSdkListener != null) {
                adSdkListener.onADError();
            }
            if (removeClickListener != null) {
                removeClickListener.onRemove();
            }
            if(currentBean != null) {
                MLADSDK.getInstance().uploadAdLog(adKey, currentBean.getConfigId(), "error");
            }
            return;
        }
        // remove(Object) drops the first equal element, which is index 0 itself, so a duplicated
        // config's second copy stays queued for its retry.
        currentBean = adConfigList.get(0);
        adConfigList.remove(currentBean);
        // A channel class other than the two handled here moves on to the next config.
        if (currentBean.getChannel().getChannelClass().equals("ByteDance")) {
            loadByteDanceBannerAd((ViewGroup) view, adPlatforms.getByteDance().getAppId(), currentBean.getConfig().getCodeId());
        } else if (currentBean.getChannel().getChannelClass().equals("GDT")) {
            loadGdtAd(view, adPlatforms.getGdt().getAppId(), currentBean.getConfig().getAdId());
        } else {
            loadNextAd(view);
        }
    }

    /**
     * Requests one express banner. Its accepted size is the Position converted from px to dp, or
     * 300x250 dp without one. Errors and empty results fall through to the next config.
     */
    private void loadByteDanceBannerAd(final ViewGroup viewGroup, String appId, String codeId) {
        adNative = CSJTTAdManagerHolder.getInstance(activity, appId).createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(position == null ? 300 : DisplayUtils.px2dp(activity, position.getWidth()), position == null ? 250 : DisplayUtils.px2dp(activity, position.getHeight()))
                .setImageAcceptedSize(640, 400)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // With the duplicated queue, the next config tried is first the same config again.
                loadNextAd(viewGroup);

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() != 0) {
                    // Only stores the ad; it is attached and rendered in renderAd(), or here when
                    // it replaces a shown ad that failed to render.
                    expressAd = list.get(0);
                    if (showPending) {
                        showPending = false;
                        bindExpressAd(viewGroup, expressAd);
                        expressAd.render();
                    }
                } else {
                    loadNextAd(viewGroup);
                }
            }
        });
    }

    /**
     * Repeats the request for the current config without taking another from the queue. Does
     * nothing when no config was ever taken.
     */
    public void reloadAd() {
        if (currentBean == null) {
            return;
        }
        if (currentBean.getChannel().getChannelClass().equals("ByteDance")) {
            // Starts a new load with the same ids. The result overwrites the stored ad, and a
            // failure still falls through to loadNextAd.
            loadByteDanceBannerAd((ViewGroup) adView, adPlatforms.getByteDance().getAppId(), currentBean.getConfig().getCodeId());
        } else if (currentBean.getChannel().getChannelClass().equals("GDT")) {
            loadGdtAd(adView, adPlatforms.getGdt().getAppId(), currentBean.getConfig().getAdId());
        }
    }

    /**
     * Displays whatever the last load stored. For ByteDance it binds callbacks and renders, and
     * the ad view is attached only in onRenderSuccess; with no ad loaded yet it does nothing. For
     * GDT it fills the layout's own views, records the exposure and reports a show.
     */
    public void renderAd() {
        if (currentBean != null && currentBean.getChannel().getChannelClass().equals("ByteDance")) {
            if (expressAd != null) {
                // Callbacks are set before render() so that the render result reaches this view.
                bindExpressAd((ViewGroup) adView, expressAd);
                expressAd.render();
            }
        } else if (currentBean == null || currentBean.getChannel().getChannelClass().equals("GDT")) {
            // No config at all, nothing loaded yet, or every GDT attempt failed. In that case it
            // reports an error and removes itself, with no retry.
            if (nativeAdData == null) {
                if (adSdkListener != null) {
                    adSdkListener.onADError();
                }
                if (removeClickListener != null) {
                    removeClickListener.onRemove();
                }
                return;
            }
            ImageView ivIcon = adView.findViewById(R.id.iv_logo);
            Glide.with(activity).load(nativeAdData.getIconUrl()).into(ivIcon);
            TextView tvDesc = adView.findViewById(R.id.tv_desc);
            TextView tvSource = adView.findViewById(R.id.tv_source);
            Button btnCreative = adView.findViewById(R.id.btn_create);
            tvDesc.setText(nativeAdData.getDesc());
            tvSource.setText(nativeAdData.getTitle());
            btnCreative.setText(buttonText(nativeAdData));
            // Reports the exposure to GDT with the whole inflated layout as the shown view.
            nativeAdData.onExposured(adView);

            btnCreative.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    nativeAdData.onClicked(view);
                    if (adSdkListener != null) {
                        adSdkListener.onADClick();
                    }
                    MLADSDK.getInstance().uploadAdLog(adKey, currentBean.getConfigId(), "click");
                }
            });

            MLADSDK.getInstance().uploadAdLog(adKey, currentBean.getConfigId(), "show");
            if (adSdkListener != null) {
                adSdkListener.onADShow();
            }

            // In the horizontal layout the close icon sends negative feedback, removes the view,
            // calls onADClose and logs "close". The vertical layout instead loads the cover image.
            if (isHorizontal) {
                ImageView img_wrong = adView.findViewById(R.id.img_wrong);
                img_wrong.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nativeAdData.negativeFeedback();
                        if (removeClickListener != null) {
                            removeClickListener.onRemove();
                        }
                        if (adSdkListener != null) {
                            adSdkListener.onADClose();
                        }
                        MLADSDK.getInstance().uploadAdLog(adKey, currentBean.getConfigId(), "close");
                    }
                });
            } else {
                ImageView ivCover = adView.findViewById(R.id.iv_cover);
                Glide.with(activity).load(nativeAdData.getImgUrl()).into(ivCover);
            }
        }
    }

    /**
     * Clicks and shows are logged against currentBean and forwarded to the listener. A render
     * failure destroys the ad and moves on through the queue.
     */
    private void bindExpressAd(final ViewGroup viewGroup, final TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                MLADSDK.getInstance().uploadAdLog(adKey, currentBean.getConfigId(), "click");
                if (adSdkListener != null) {
                    adSdkListener.onADClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                MLADSDK.getInstance().uploadAdLog(adKey, currentBean.getConfigId(), "show");

                if (adSdkListener != null) {
                    adSdkListener.onADShow();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A failed render moves on to the next config in the queue, just like a failed
                // load, and the ad that loads next is shown.
                ad.destroy();
                showPending = true;
                loadNextAd(viewGroup);

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Replaces the children of adView, so the sized placeholder container is discarded
                // and the ad's own view takes its place.
                viewGroup.removeAllViews();
                viewGroup.addView(view);
            }
        });
    }

    /**
     * Requests one native ad. No-ad, empty results and per-ad errors all fall through to
     * loadNextAd. A success only stores the first item, unless an earlier render failure left
     * showPending set.
     */
    private void loadGdtAd(final View view, String appId, String posId) {
        nativeAd = new NativeAD(activity, appId, posId, new NativeAD.NativeAdListener() {
            @Override
            public void onNoAD(AdError adError) {
                loadNextAd(view);
            }

            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if (list.size() > 0) {
                    nativeAdData = list.get(0);
                    if (showPending) {
                        showPending = false;
                        // currentBean is the GDT config that just loaded, so renderAd takes its
                        // GDT branch.
                        renderAd();
                    }
                } else {
                    loadNextAd(view);
                }
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                loadNextAd(view);
            }
        });
        nativeAd.loadAD(1);
    }

    /**
     * Only reports the close: it logs "close" and calls onADClose if a config was ever taken. It
     * neither removes the view nor destroys the ad.
     */
    public void close() {
        if (currentBean != null) {
            MLADSDK.getInstance().uploadAdLog(adKey, currentBean.getConfigId(), "close");
            if (adSdkListener != null) {
                adSdkListener.onADClose();
            }
        }
    }

    /**
     * Maps the GDT app status to the button label. Non-app ads and unknown status codes get the
     * details label. Download progress is appended only when positive: progress 42 gives the
     * downloading label followed by "42%".
     */
    private String buttonText(NativeADDataRef adItem) {
        if (adItem == null) {
            return "……";
        }

            if (!adItem.isAPP()) {
                return "查看详情";

            }

            int status = adItem.getAPPStatus();
            switch (status) {
                case 0:
                    return "点击下载";
                case 1:
                    return "点击启动";
                case 2:
                    return "点击更新";
                case 4:
                    String btnText = "下载中";
                    if (adItem.getProgress() > 0) {
                        btnText += adItem.getProgress() + "%";
                    }
                    return btnText;
                case 8:
                    return "下载完成";
                case 16:
                    return "下载失败,点击重试";

            }

        return "查看详情";
    }

    /**
     * Called on an empty queue, on a GDT render with nothing loaded, and by the horizontal close
     * icon.
     */
    public void setRemoveClickListener(AdViewRemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    /**
     * Receives the show, click, close and error events. Every call site checks it for null.
     */
    public void setAdSdkListener(AdSdkListener adSdkListener) {
        this.adSdkListener = adSdkListener;
    }
}
