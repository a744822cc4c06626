/*
 * Success-only callback that receives the login result as an MLADLoginParams.
 */
package com.ml.mladsdk;

public interface AdLoginListener {
    void onSuccess(MLADLoginParams params);
}
