/*
 * Plain holder of the visitor's profile. Each field is read and written through a matching getter
 * and setter with no checks, so any field may hold null or an empty string.
 */
package com.lornetec.live800lib.live800sdk.request;

/**
 * 访客信息，由接入方提供。Sent as the "info" object of the connect request, so the field names are
 * the wire keys; fields left null are omitted.
 */
public class LIVUserInfo {
    /**
     * 用户唯一标识; the SDK fills in a generated id for anonymous users.
     */
    private String userId;
    /**
     * These fields have no initializer, so each is null until its setter is called.
     */
    private String name;
    private String gender;
    private String memo;
    private String loginName;
    private String mobileNo;
    private String grade;
    private String other;
    /**
     * 用户头像的网络地址
     */
    private String userPhotoWebUrl;

    /**
     * Leaves every field null, so callers set only what they know.
     */
    public LIVUserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Stores the value as given; nothing here trims it or rejects a null or empty id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getUserPhotoWebUrl() {
        return userPhotoWebUrl;
    }

    /**
     * Stored as given; nothing here checks that the value is a well-formed address.
     */
    public void setUserPhotoWebUrl(String userPhotoWebUrl) {
        this.userPhotoWebUrl = userPhotoWebUrl;
    }
}
