package com.nornerix.assistant.helper.loginAndVip.wechatpay;

/**
 * 微信支付统一下单的订单：订单号，金额（分），商品描述，包名，回调地址
 */
public class WechatModel {
    public final String orderNo;
    public final String totalFen;
    public final String body;
    public final String packageName;
    public final String notifyUrl;

    public WechatModel(String orderNo, String totalFen, String body, String packageName, String notifyUrl) {
        this.orderNo = orderNo;
        this.totalFen = totalFen;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
