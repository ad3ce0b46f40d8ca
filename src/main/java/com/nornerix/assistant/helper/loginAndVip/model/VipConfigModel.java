package com.nornerix.assistant.helper.loginAndVip.model;

import java.util.List;

/**
 * 会员价格返回：code 200 为成功，obj 为会员商品
 */
public class VipConfigModel {
    private int code;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
