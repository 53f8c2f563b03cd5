/*
 * Maps the user_info table. Each field is a column with a fixed SQL type, and ORMLite builds and
 * reads rows through the no-argument constructor and the field annotations. Apart from toString,
 * the class only holds values.
 */
package com.lornetec.live800lib.live800sdk.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per user, keyed by user_account (the user id, or the generated id of the anonymous
 * visitor). LIVDataManager.userInfoToUserInfoBean fills it from a LIVUserInfo.
 */
@DatabaseTable(tableName = "user_info")
public class LIVUserInfoBean extends LIVDataBaseBean {

    /**
     * Assigned by SQLite on insert, so a new bean reads 0 until ORMLite creates its row. The
     * connection table stores this value in user_info_id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * The annotation declares no unique constraint or index on this column.
     */
    @DatabaseField(columnName = "user_account", columnDefinition = "VARCHAR(128)")
    private String userAccount;

    @DatabaseField(columnName = "gender", columnDefinition = "VARCHAR(16)")
    private String gender;

    @DatabaseField(columnName = "name", columnDefinition = "VARCHAR(128)")
    private String name;

    @DatabaseField(columnName = "memo", columnDefinition = "VARCHAR(1024)")
    private String memo;

    @DatabaseField(columnName = "login_name", columnDefinition = "VARCHAR(128)")
    private String loginName;

    @DatabaseField(columnName = "mobile_no", columnDefinition = "VARCHAR(64)")
    private String mobileNo;

    @DatabaseField(columnName = "grade", columnDefinition = "VARCHAR(64)")
    private String grade;

    /**
     * ORMLite needs this no-argument constructor to build beans from query rows.
     */
    public LIVUserInfoBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    @Override
    public String toString() {
        // Only id, userAccount and name are printed. Gender, memo, login name, mobile number and
        // grade stay out of log output.
        return "LIVUserInfoBean{" +
                "id=" + id +
                ", userAccount='" + userAccount + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
