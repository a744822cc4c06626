/*
 * An ad space response: its type, id and name, the adRequestId every ad log carries, and the list
 * of sources to try in order.
 */
package com.ml.mladsdk.config;

import java.util.List;

/**
 * Ad space answer: its type (激励视频, Banner, 插屏, 开屏广告 ...) and the sources to try in order.
 */
public class MLADDataBean {
    private String adType;
    private String spaceId;
    private String spaceName;
    /**
     * Passed together with each source's configId to uploadAdLog.
     */
    private String adRequestId;
    /**
     * A list handed to SplashAdView is emptied from the front as its sources are tried.
     */
    private List<AdConfigListBean> adConfigList;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getAdRequestId() {
        return adRequestId;
    }

    public void setAdRequestId(String adRequestId) {
        this.adRequestId = adRequestId;
    }

    public List<AdConfigListBean> getAdConfigList() {
        return adConfigList;
    }

    public void setAdConfigList(List<AdConfigListBean> adConfigList) {
        this.adConfigList = adConfigList;
    }
}
