package com.nornerix.assistant.helper.loginAndVip.model;

/**
 * 用户信息。loginType "1" 账号登录，"2" 微信登录；vipType "0" 为永久会员。
 * password 只存在本机（md5 值），服务器不返回。
 */
public class User {
    private String username;
    private String password;
    private String nickName;
    private String loginType;
    private int isVip;
    private String vipType;
    private String vipDay;
    private String orderNo;
    private boolean openVipFaild;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getVipDay() {
        return vipDay;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /** 已付款但服务器未能开通会员时为 true */
    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }
}
