/*
 * Feedback upload result; success carries nothing, failure carries a message.
 */
package com.ml.mladsdk.listener;

public interface UploadFeedBackListener {
    void onSuccess();

    void onFail(String message);
}
