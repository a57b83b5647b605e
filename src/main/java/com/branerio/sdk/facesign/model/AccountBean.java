/*
 * Three nested data classes hold account details. AccountBean holds loginType, pinStr and a Token;
 * Token holds its token string with appId, channelName, url, bindId and a UserInfo; UserInfo holds
 * per-user strings and three boolean flags. The Gson annotation on pinStr marks the class as a
 * Gson model. Accessors only read and write fields, with no checks or copies.
 */
package com.branerio.sdk.facesign.model;

import com.google.gson.annotations.SerializedName;

public class AccountBean {

    /**
     * A plain int, so an unset or absent value reads as 0.
     */
    private int loginType;
    /**
     * Maps the JSON key PinStr, with a capital P, to pinStr; the other fields carry no annotation,
     * so their keys follow their field names under Gson's default naming.
     */
    @SerializedName("PinStr")
    private String pinStr;
    /**
     * Null until set or when the JSON lacks it, so callers of getToken must check before reading
     * nested values.
     */
    private Token token;

    public int getLoginType() {
        return loginType;
    }

    public String getPinStr() {
        return pinStr;
    }

    public Token getToken() {
        return token;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setPinStr(String pinStr) {
        this.pinStr = pinStr;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    /**
     * Static nested class, so a Token can be built and filled without an AccountBean.
     */
    public static class Token {

        private String token;
        private String appId;
        private String channelName;
        private String url;
        /**
         * An int, so a missing bindId reads as 0, not null.
         */
        private int bindId;
        /**
         * Null until set, like the token itself, so reaching a user's values takes two null
         * checks, on getToken and on getUserInfo.
         */
        private UserInfo userInfo;

        public String getAppId() {
            return appId;
        }

        public int getBindId() {
            return bindId;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getToken() {
            return token;
        }

        public String getUrl() {
            return url;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setBindId(int bindId) {
            this.bindId = bindId;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * Its three booleans read as false when unset, so an absent flag cannot be told from an
         * explicit false.
         */
        public static class UserInfo {

            private String jpushUuid;
            private boolean hasVerified;
            private String bizNums;
            private String name;
            private boolean hasCert;
            private boolean hasBindWechat;
            private String phoneNo;
            private String biometricsPin;
            private String relBizNo;

            public String getBiometricsPin() {
                return biometricsPin;
            }

            public String getBizNums() {
                return bizNums;
            }

            public String getJpushUuid() {
                return jpushUuid;
            }

            public String getName() {
                return name;
            }

            public String getPhoneNo() {
                return phoneNo;
            }

            public String getRelBizNo() {
                return relBizNo;
            }

            public boolean isHasBindWechat() {
                return hasBindWechat;
            }

            public boolean isHasCert() {
                return hasCert;
            }

            public boolean isHasVerified() {
                return hasVerified;
            }

            public void setBiometricsPin(String biometricsPin) {
                this.biometricsPin = biometricsPin;
            }

            public void setBizNums(String bizNums) {
                this.bizNums = bizNums;
            }

            public void setHasBindWechat(boolean hasBindWechat) {
                this.hasBindWechat = hasBindWechat;
            }

            public void setHasCert(boolean hasCert) {
                this.hasCert = hasCert;
            }

            public void setHasVerified(boolean hasVerified) {
                this.hasVerified = hasVerified;
            }

            public void setJpushUuid(String jpushUuid) {
                this.jpushUuid = jpushUuid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPhoneNo(String phoneNo) {
                this.phoneNo = phoneNo;
            }

            public void setRelBizNo(String relBizNo) {
                this.relBizNo = relBizNo;
            }
        }
    }
}
