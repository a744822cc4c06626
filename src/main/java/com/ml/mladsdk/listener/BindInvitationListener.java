/*
 * Invitation binding result: a data string on success, a message on failure.
 */
package com.ml.mladsdk.listener;

public interface BindInvitationListener {
    void onSuccess(String data);

    void onFail(String message);
}
