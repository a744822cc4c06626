/*
 * Callback interface with a single, argument-free notification that initialisation succeeded.
 */
package com.ml.mladsdk;

public interface AdInitListener {
    void onSuccess();
}
