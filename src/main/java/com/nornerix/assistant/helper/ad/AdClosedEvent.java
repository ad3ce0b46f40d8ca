package com.nornerix.assistant.helper.ad;

/**
 * 广告关闭事件
 *
 */
public class AdClosedEvent {
}
