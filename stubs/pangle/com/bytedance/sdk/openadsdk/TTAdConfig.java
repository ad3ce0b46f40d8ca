/*
 * Stand-in for Pangle's TTAdConfig (com.bytedance.sdk.openadsdk), which no registry reachable here serves.
 * Only the builder calls the app makes. The stand-in's plain local ads need no app id, download nothing,
 * show no notification and run in one process, so every setting is taken and has no effect.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
