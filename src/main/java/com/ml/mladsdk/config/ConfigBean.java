/*
 * Holds the per-channel ad settings that AdVideoView reads for each config.
 */
package com.ml.mladsdk.config;

public class ConfigBean {

    private String CodeId;
    /**
     * In AdVideoView, "0" selects vertical video for ByteDance requests and any other value
     * selects horizontal.
     */
    private String Orientation;

    private String AdId;

    public String getCodeId() {
        return CodeId;
    }

    public void setCodeId(String codeId) {
        CodeId = codeId;
    }

    public String getOrientation() {
        return Orientation;
    }

    public void setOrientation(String orientation) {
        Orientation = orientation;
    }

    public String getAdId() {
        return AdId;
    }

    public void setAdId(String adId) {
        AdId = adId;
    }
}
