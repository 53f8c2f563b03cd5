/*
 * Holds the fields of a connection request: the constructor fixes channel type, service account
 * and user account, while the user info and token stay unset until their setters are called. The
 * OS name keeps its "android" default, since no method here changes it.
 */
package com.lornetec.live800lib.live800sdk.request;

public class LIVConnectRequest extends LIVRequest {

    private String channelType = "sdkchat";
    private String serviceAccount = "";
    private String userAccount = "";
    private LIVUserInfo info = null;
    /**
     * Stays empty until setToken is called.
     */
    private String token = "";
    String mobileOsName = "android";


    public LIVConnectRequest(String channelType, String serviceAcount, String userAccount) {
        super();
        this.channelType = channelType;
        this.serviceAccount = serviceAcount;
        this.userAccount = userAccount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobileOsName() {
        return mobileOsName;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getServiceAccount() {
        return serviceAccount;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public LIVUserInfo getInfo() {
        return info;
    }

    public void setInfo(LIVUserInfo info) {
        this.info = info;
    }
}
