/*
 * Stand-in for Pangle's TTAppDownloadListener (com.bytedance.sdk.openadsdk), which no registry reachable
 * here serves. The stand-in downloads nothing, so a listener only ever hears onIdle.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
