package com.nornerix.assistant.helper.loginAndVip.wechatpay;

/**
 * 微信 userinfo 接口的返回；errcode 不为空表示失败
 */
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
