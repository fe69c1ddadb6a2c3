/*
 * Plain holder for one stored login record: account name, password, remember flag, user ID, phone
 * number and login type, each with a getter and setter. UserUtils passes these fields to the
 * native store in that order, with the type going in as the Facebook-user argument. The native
 * list and last-record lookups return instances of this class.
 */
package com.uc108.mobile.tcy.userlibrary;

public class UserInfo {
    /** 登录账号名 */
    private String name;
    /** 登录密码 */
    private String pwd;
    /** 是否记住密码 */
    private boolean rem;
    /** 用户ID */
    private int userid;
    /** 手机号码 */
    private String phonenum;
    /** 登录类型 */
    private int type;

    public UserInfo() {

    }

    public UserInfo(String name, String pwd, boolean rem, int userid, String phonenum, int type) {
        super();
        this.name = name;
        this.pwd = pwd;
        this.rem = rem;
        this.userid = userid;
        this.phonenum = phonenum;
        this.type = type;
    }

    @Override
    public String toString() {
        // The remember flag and phone number are left out of this text.
        return "{name:" + name + ", password:" + pwd + ", userid:" + userid + ", type:" + type + "}";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPassword(String pwd) {
        this.pwd = pwd;
    }

    public String getPassword() {
        return pwd;
    }

    public void setRemember(boolean rem) {
        this.rem = rem;
    }

    public boolean getRemember() {
        return rem;
    }

    public void setUserId(int userid) {
        this.userid = userid;
    }

    public int getUserId() {
        return userid;
    }

    public void setPhoneNum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getPhoneNum() {
        return phonenum;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
