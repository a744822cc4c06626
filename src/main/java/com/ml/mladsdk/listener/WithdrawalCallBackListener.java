/*
 * Withdrawal result; failure arrives through onError rather than onFail.
 */
package com.ml.mladsdk.listener;

public interface WithdrawalCallBackListener {
    void onSuccess(String data);

    void onError(String message);
}
