/*
 * Upload result: a data string on success, a message on failure; VerifiedDialog forwards both.
 */
package com.ml.mladsdk.listener;

public interface UploadListener {
    void onSuccess(String data);

    void onFail(String message);
}
