/*
 * Ad lifecycle callbacks; SplashAdView fires show, click, close and error through them.
 */
package com.ml.mladsdk;

/**
 * 广告事件回调
 */
public interface AdSdkListener {
    void onADShow();

    void onADClick();

    void onADClose();

    void onVideoComplete();

    void onADError();
}
