/*
 * Binding result; success carries nothing, failure carries a message.
 */
package com.ml.mladsdk.listener;

public interface BindListener {
    void onSuccess();

    void onFail(String message);
}
