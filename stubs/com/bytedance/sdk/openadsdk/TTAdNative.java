// Stand-in for the ByteDance ad SDK's loader: an empty code id has no fill, any other gets one ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    static final int NO_FILL = 20001;

    private final Context context;
    private final String appId;

    TTAdNative(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                // Fill depends only on whether the code id is empty; the real SDK requests ads
                // over the network and can fail for other reasons.
                if (TextUtils.isEmpty(slot.codeId)) {
                    listener.onError(NO_FILL, "no ad for code id '" + slot.codeId + "'");
                } else {
                    List<TTNativeExpressAd> ads = Collections.singletonList(new TTNativeExpressAd(context, appId, slot));
                    listener.onNativeExpressAdLoad(ads);
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.codeId)) {
                    listener.onError(NO_FILL, "no ad for code id '" + slot.codeId + "'");
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    listener.onRewardVideoCached();
                }
            }
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
