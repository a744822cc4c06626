/*
 * Callback for a share outcome; neither method carries any detail.
 */
package com.ml.mladsdk.listener;

public interface AdShareListener {
    void onSuccess();

    void onFail();
}
