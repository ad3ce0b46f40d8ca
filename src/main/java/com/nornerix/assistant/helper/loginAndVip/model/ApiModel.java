package com.nornerix.assistant.helper.loginAndVip.model;

/**
 * 服务器返回：code 200 为成功，msg 提示，obj 用户信息
 */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
