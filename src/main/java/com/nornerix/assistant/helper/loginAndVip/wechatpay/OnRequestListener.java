package com.nornerix.assistant.helper.loginAndVip.wechatpay;

/**
 * 支付结果：code 0 为已支付，否则 msg 说明原因
 */
public interface OnRequestListener {
    void onCallback(int code, String msg);
}
