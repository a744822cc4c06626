// Stand-in for the ByteDance ad SDK's express (template) ad: a plain coloured view of the accepted size; a negative
// accepted size cannot be laid out, so such an ad fails to render.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    static final int RENDER_FAIL = 107;
    private final View adView;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, String appId, AdSlot slot) {
        width = slot.expressWidth;
        height = slot.expressHeight;
        float density = context.getResources().getDisplayMetrics().density;
        adView = new View(context);
        adView.setBackgroundColor(0xFF000000 | (appId + "/" + slot.codeId).hashCode());
        adView.setMinimumWidth((int) (width * density));
        adView.setMinimumHeight((int) (height * density));
        adView.setContentDescription("ad " + slot.codeId);
        // 首次显示到窗口上即曝光
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                TTAdSdk.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onAdShow(adView, 1);
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTAdSdk.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onAdClicked(adView, 1);
                    }
                });
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // Unlike the SDK, which lays out the ad's template content, rendering here is only
                // a size check: a width or height below zero fails with RENDER_FAIL, any other
                // size succeeds at the accepted size, and with no listener set nothing is
                // reported.
                if (width < 0 || height < 0) {
                    listener.onRenderFail(adView, "accepted size " + width + "x" + height, RENDER_FAIL);
                } else {
                    listener.onRenderSuccess(adView, width, height);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
