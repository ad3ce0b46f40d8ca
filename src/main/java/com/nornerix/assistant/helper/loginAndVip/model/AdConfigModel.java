package com.nornerix.assistant.helper.loginAndVip.model;

import java.util.Map;

/**
 * 配置返回：obj 为 渠道 -> 版本号
 */
public class AdConfigModel {
    private int code;
    private Map<String, String> obj;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }
}
