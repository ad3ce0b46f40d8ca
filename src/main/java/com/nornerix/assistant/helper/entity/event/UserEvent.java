package com.nornerix.assistant.helper.entity.event;

/**
 * 登录、退出或注销后发出，页面据此刷新用户信息
 */
public class UserEvent {
}
