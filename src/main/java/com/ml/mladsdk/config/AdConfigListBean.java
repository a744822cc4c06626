/*
 * One entry of an ad space's source list: configId tags log events, channel selects the SDK, and
 * config supplies that SDK's code id or ad id.
 */
package com.ml.mladsdk.config;

/**
 * One ad source of an ad space: its channel (ByteDance / GDT) and that channel's config.
 */
public class AdConfigListBean {
    /**
     * Sent with every uploadAdLog call made for this source.
     */
    private String configId;
    private ChannelBean channel;
    private ConfigBean config;

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public ChannelBean getChannel() {
        return channel;
    }

    public void setChannel(ChannelBean channel) {
        this.channel = channel;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }
}
