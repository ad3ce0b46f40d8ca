package com.nornerix.assistant.helper.loginAndVip.wechatpay;

/**
 * 微信 access_token 接口的返回
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
