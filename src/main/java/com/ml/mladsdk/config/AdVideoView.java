/*
 * Loads and shows one rewarded video ad by walking a queue of ad configs, falling through to the
 * next config whenever a load or playback fails. Each config names a channel class, "ByteDance" or
 * "GDT"; loadAd takes the head of the queue and hands its app id and code to the matching loader,
 * whose listener shows the ad as soon as it loads. Show, click, complete and close events go to
 * the optional AdSdkListener and are logged through MLADSDK.uploadAdLog with the request id and
 * the current config id. When the queue runs out, the listener gets onADError.
 */
package com.ml.mladsdk.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ml.mladsdk.AdSdkListener;
import com.ml.mladsdk.InitParams;
import com.ml.mladsdk.MLADSDK;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class AdVideoView {
    /**
     * Used both as the context for ad SDK calls and as the activity that shows the video.
     */
    private Activity mContext;
    /**
     * Work queue consumed from the front by loadAd; null when the given list was null or empty.
     */
    private List<AdConfigListBean> mAdList;
    private InitParams.AppIdConfig.AdPlatforms mAdPlatforms;
    /**
     * Config of the attempt in progress; every log upload uses its config id, including the final
     * "error" entry.
     */
    private AdConfigListBean mAdConfig;
    private RewardVideoAD rewardVideoAD;
    private String adRequestId;
    private AdSdkListener adSdkListener;
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    private boolean adLoaded;

    /**
     * Loading starts on the main looper's next turn, after the caller has set its listener.
     */
    public AdVideoView(@NonNull Activity context, String adRequestId, InitParams.AppIdConfig.AdPlatforms adPlatforms, List<AdConfigListBean> adList) {
        this.mContext = context;
        this.adRequestId = adRequestId;
        this.mAdPlatforms = adPlatforms;
        // A null or empty list leaves mAdList null, so the first loadAd reports failure.
        if (adList != null && adList.size() > 0) {
            // For a list [A, B] the queue becomes [A, A, B, B], so up to four attempts run before
            // onADError.
            mAdList = new ArrayList<AdConfigListBean>();
            // 每个广告配置加入两次，失败时可重试一次
            for (AdConfigListBean adConfigListBean : adList) {
                mAdList.add(adConfigListBean);
                mAdList.add(adConfigListBean);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }


    private void loadAd() {

        // Queue exhausted: the error log is sent only when at least one attempt set mAdConfig, so
        // an empty input list gives onADError without a log.
        if (mAdList == null || mAdList.size() == 0) {
            if (adSdkListener != null) {
                adSdkListener.onADError();
            }
            if (null != mAdConfig)
                MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "error");
            return;
        }
        // Each call consumes one queue entry, so the number of attempts never exceeds the queue's
        // starting size.
        mAdConfig = mAdList.get(0);
        mAdList.remove(mAdConfig);
        // A channel class other than "ByteDance" or "GDT" counts as a failed attempt.
        if (mAdConfig.getChannel().getChannelClass().equals("ByteDance")) {
            loadCSJAd(mAdPlatforms.getByteDance().getAppId(), mAdConfig.getConfig().getCodeId());
        } else if (mAdConfig.getChannel().getChannelClass().equals("GDT")) {
            loadGDTAd(mAdPlatforms.getGdt().getAppId(), mAdConfig.getConfig().getAdId());
        } else {
            loadAd();
        }
    }

    /**
     * Builds a GDT RewardVideoAD for the app id and ad id and starts the load; it is shown from
     * onADLoad, and onError moves to the next config.
     */
    private void loadGDTAd(String sdkId, String codeId) {
        rewardVideoAD = new RewardVideoAD(mContext, sdkId, codeId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                //广告加载成功的回调
                adLoaded = true;
                if (adLoaded && rewardVideoAD != null && !rewardVideoAD.hasShown()) {
                    long delta = 1000; //给广告过期时间加个缓冲，这样调用show时不至于因广告过期而显示失败
                    //广告展示检查1：广告成功加载；
                    //广告展示检查2：当前广告数据还没有展示过；
                    //广告展示检查3：当前的激励视频广告没有过期；
                    if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                        rewardVideoAD.showAD();
                    }
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                if (adSdkListener != null) {
                    adSdkListener.onADShow();
                }
                // Logged after the listener callback, with the config id of the attempt that
                // loaded.
                MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "show");
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward() {
            }

            @Override
            public void onADClick() {
                if (adSdkListener != null) {
                    adSdkListener.onADClick();
                }
                MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "click");
            }

            @Override
            public void onVideoComplete() {
                if (adSdkListener != null) {
                    adSdkListener.onVideoComplete();
                }
                MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "complete");
            }

            @Override
            public void onADClose() {
                if (adSdkListener != null) {
                    adSdkListener.onADClose();
                }
                MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "close");
            }

            @Override
            public void onError(AdError adError) {
                // Any GDT error, during load or later, advances to the next queued config.
                loadAd();
            }
        });
        // Reset just before loadAD, so the flag reflects only this load.
        adLoaded = false;
        rewardVideoAD.loadAD();
    }

    /**
     * Loads a ByteDance rewarded video through the manager held for this app id and shows it from
     * onRewardVideoAdLoad; onError and onVideoError move to the next config.
     */
    private void loadCSJAd(String sdkId, String codeId) {
        TTAdManager mTTAdManager = CSJTTAdManagerHolder.getInstance(mContext, sdkId);
        // Asks the manager to request permissions where needed before the ad request is built.
        CSJTTAdManagerHolder.getInstance(mContext, sdkId).requestPermissionIfNecessary(mContext);
        mTTAdNative = mTTAdManager.createAdNative(mContext);
        int mediaOrientation = 0;
        // Only the string "0" gives 1; "1", "2" or any other value gives 2.
        if (mAdConfig.getConfig().getOrientation().equals("0")) {
            mediaOrientation = 1;//视频垂直

        } else {
            mediaOrientation = 2;//视频水平
        }
        // Size, reward name, reward amount 3, user id and media extra are fixed here; only the
        // code id and orientation come from the config.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") // 奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(mediaOrientation)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                loadAd();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                //设置激励视频广告交互回调
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (adSdkListener != null) {
                            adSdkListener.onADShow();
                        }
                        MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (adSdkListener != null)
                            adSdkListener.onADClick();
                        MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "click");
                    }

                    @Override
                    public void onAdClose() {
                        if (adSdkListener != null) {
                            adSdkListener.onADClose();
                        }
                        MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "close");
                    }

                    @Override
                    public void onVideoComplete() {
                        if (adSdkListener != null)
                            adSdkListener.onVideoComplete();
                        MLADSDK.getInstance().uploadAdLog(adRequestId, mAdConfig.getConfigId(), "complete");
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error after load also advances the queue, so another config's
                        // video may load and show.
                        loadAd();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Reward verification is only logged; no reward event reaches
                        // adSdkListener.
                        Log.e("TAG_AD", "onRewardVerify");
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                // Every download callback is empty, so download progress is not reported anywhere.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
                // Shown only after both listeners are attached, so show and close events reach the
                // handlers above.
                mttRewardVideoAd.showRewardVideoAd(mContext);
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    /**
     * Call right after construction, before loading starts.
     */
    public void setAdSdkListener(AdSdkListener listener) {
        this.adSdkListener = listener;
    }
}
