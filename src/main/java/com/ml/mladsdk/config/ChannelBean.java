/*
 * Channel description from the ad config, with capitalised field names. Only ChannelClass has a
 * getter, and SplashAdView compares it with "ByteDance" and "GDT".
 */
package com.ml.mladsdk.config;

/**
 * Ad channel of a config; ChannelClass ("ByteDance" or "GDT") picks the SDK.
 */
public class ChannelBean {
    private String Id;
    private String AppId;
    private String Name;
    private String CName;
    /**
     * The comparison is case-sensitive; any other value makes SplashAdView skip the config and try
     * the next one.
     */
    private String ChannelClass;
    private String ChannelConfig;
    private String Description;

    public void setId(String id) {
        Id = id;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setCName(String CName) {
        this.CName = CName;
    }

    public String getChannelClass() {
        return ChannelClass;
    }

    public void setChannelClass(String channelClass) {
        ChannelClass = channelClass;
    }

    public void setChannelConfig(String channelConfig) {
        ChannelConfig = channelConfig;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
