/*
 * Automatic login result: login params on success, a message on failure.
 */
package com.ml.mladsdk.listener;

import com.ml.mladsdk.MLADLoginParams;

public interface AutoLoginListener {
    void onSuccess(MLADLoginParams params);

    void onFail(String message);
}
