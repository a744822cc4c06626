/*
 * One no-argument callback; it carries nothing about which view.
 */
package com.ml.mladsdk.listener;

// 广告视图需要移除时回调
public interface AdViewRemoveClickListener {
    void onRemove();
}
