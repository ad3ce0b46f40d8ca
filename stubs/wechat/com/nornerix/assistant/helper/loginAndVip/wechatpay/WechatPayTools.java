/*
 * Stand-in for the app's WeChat Pay helper (loginAndVip.wechatpay.WechatPayTools), which is not in this
 * project. Paying needs the WeChat app, a merchant account and its key; none exists here, so every order
 * answers unpaid: a non-zero code and a message. Only a test may make it answer paid (payForTest).
 */
package com.nornerix.assistant.helper.loginAndVip.wechatpay;

import android.app.Activity;

public final class WechatPayTools {
    /** Set only by tests; nothing in the app calls payForTest. */
    private static boolean paidForTest;

    private WechatPayTools() {
    }

    public static void payForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String apiKey,
                                           WechatModel model, OnRequestListener listener) {
        if (paidForTest) {
            listener.onCallback(0, "支付成功");
        } else {
            listener.onCallback(-1, "微信支付不可用，订单 " + model.orderNo + " 未支付");
        }
    }
}
