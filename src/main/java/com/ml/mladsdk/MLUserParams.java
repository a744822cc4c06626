/*
 * Holds the login and refresh response: a result code and a UserInfo. UserInfo bundles session
 * values (token, id, source id), the login result string and its signature, and profile fields
 * (avatar, user name, nick name and invite code). It also holds three nested records for the bound
 * WeChat account, real-name data and the bound phone. The session fields have only setters, while
 * the profile and binding fields can also be read back.
 */
package com.ml.mladsdk;

/**
 * 登录用户信息 (user/login, user/refresh)
 */
public class MLUserParams {
    private int result;
    private UserInfo data;

    public void setResult(int result) {
        this.result = result;
    }

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }

    public static class UserInfo {
        /**
         * The token, id, result, signature and source id have setters only, so this class cannot
         * hand them back out.
         */
        private String userToken;
        private String userId;
        private String userResult;
        private String resultSign;
        private String sourceId;
        private String avatar;
        private String userName;
        private String nickName;
        private String userCode;
        /**
         * Nested objects stay null when absent, so check each level before calling getWeChat,
         * getFullname or getPhoneNumber.
         */
        private WeChatBind bindInfo;
        private RealnameInfo realname;
        private PhoneBind phone;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserResult(String userResult) {
            this.userResult = userResult;
        }

        public void setResultSign(String resultSign) {
            this.resultSign = resultSign;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        // 邀请码
        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public WeChatBind getBindInfo() {
            return bindInfo;
        }

        public void setBindInfo(WeChatBind bindInfo) {
            this.bindInfo = bindInfo;
        }

        public RealnameInfo getRealname() {
            return realname;
        }

        public void setRealname(RealnameInfo realname) {
            this.realname = realname;
        }

        public PhoneBind getPhone() {
            return phone;
        }

        public void setPhone(PhoneBind phone) {
            this.phone = phone;
        }

        // 绑定的微信账号, empty when none
        public static class WeChatBind {
            /**
             * Test for both null and empty before treating an account as bound.
             */
            private String weChat;

            public String getWeChat() {
                return weChat;
            }

            public void setWeChat(String weChat) {
                this.weChat = weChat;
            }
        }

        /**
         * Real-name record holding the full name and the ID card number, both as plain strings.
         */
        public static class RealnameInfo {
            private String fullname;
            private String idCard;

            public String getFullname() {
                return fullname;
            }

            public void setFullname(String fullname) {
                this.fullname = fullname;
            }

            public String getIdCard() {
                return idCard;
            }

            public void setIdCard(String idCard) {
                this.idCard = idCard;
            }
        }

        /**
         * The code and the number are stored as separate strings; nothing here joins them for
         * display.
         */
        public static class PhoneBind {
            private String phoneCode;
            private String phoneNumber;

            public String getPhoneCode() {
                return phoneCode;
            }

            public void setPhoneCode(String phoneCode) {
                this.phoneCode = phoneCode;
            }

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }
        }
    }
}
