package com.nornerix.assistant.helper.ad;

/**
 * 广告弹框被关闭
 */
public class AdDialogClosedEvent {
}
