/*
 * Holds the app/init response: a result code, a timeout and an AppIdConfig. The config carries a
 * public key, a flag and extra info, plus two nested groups of app ids. adPlatforms holds the
 * ByteDance and GDT ids that SplashAdView passes to the matching ad SDK. channelConfigs holds the
 * login channel id. Any field the data does not set keeps its Java default of null or 0, so
 * callers reading a nested app id must expect null at each level.
 */
package com.ml.mladsdk;

/**
 * 初始化结果 (app/init): the server's public key, flags and the ad/channel app ids.
 */
public class InitParams {
    private int result;
    private long timeout;
    private AppIdConfig data;

    public void setResult(int result) {
        this.result = result;
    }

    public long getTimeout() {
        return timeout;
    }

    public AppIdConfig getData() {
        return data;
    }

    public void setData(AppIdConfig data) {
        this.data = data;
    }

    public static class AppIdConfig {
        private String publicKey;
        private int flag;
        private String extInfo;
        /**
         * SplashAdView dereferences this object and the chosen entry without null checks, so both
         * must be present for every channel class the ad configs name.
         */
        private AdPlatforms adPlatforms;
        private ChannelConfigs channelConfigs;

        public String getPublicKey() {
            return publicKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(String extInfo) {
            this.extInfo = extInfo;
        }

        public AdPlatforms getAdPlatforms() {
            return adPlatforms;
        }

        public void setAdPlatforms(AdPlatforms adPlatforms) {
            this.adPlatforms = adPlatforms;
        }

        public ChannelConfigs getChannelConfigs() {
            return channelConfigs;
        }

        public void setChannelConfigs(ChannelConfigs channelConfigs) {
            this.channelConfigs = channelConfigs;
        }

        // 广告平台 app id
        public static class AdPlatforms {
            /**
             * Chosen when a config's channel class equals "ByteDance"; its app id keys the manager
             * in CSJTTAdManagerHolder.
             */
            private ByteDanceConfig byteDance;
            /**
             * Chosen when a config's channel class equals "GDT"; its app id goes straight into the
             * NativeAD constructor.
             */
            private GdtConfig gdt;

            public ByteDanceConfig getByteDance() {
                return byteDance;
            }

            public void setByteDance(ByteDanceConfig byteDance) {
                this.byteDance = byteDance;
            }

            public GdtConfig getGdt() {
                return gdt;
            }

            public void setGdt(GdtConfig gdt) {
                this.gdt = gdt;
            }

            public static class ByteDanceConfig {
                private String appId;

                public String getAppId() {
                    return appId;
                }

                public void setAppId(String appId) {
                    this.appId = appId;
                }
            }

            public static class GdtConfig {
                private String appId;

                public String getAppId() {
                    return appId;
                }

                public void setAppId(String appId) {
                    this.appId = appId;
                }
            }
        }

        // 第三方登录渠道 app id
        public static class ChannelConfigs {
            /**
             * Null when the response has no such channel, so check it before calling getAppId.
             */
            private WeChatChannel weChat;

            public WeChatChannel getWeChat() {
                return weChat;
            }

            public void setWeChat(WeChatChannel weChat) {
                this.weChat = weChat;
            }

            public static class WeChatChannel {
                private String appId;

                public String getAppId() {
                    return appId;
                }

                public void setAppId(String appId) {
                    this.appId = appId;
                }
            }
        }
    }
}
