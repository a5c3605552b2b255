/*
 * Stands in for the RongCloud push SDK (not served by any registry): which vendor push channels
 * the app asks for.
 */
package io.rong.push.pushconfig;

public class PushConfig {
    private final boolean hwPush;
    private final String miAppId;
    private final String miAppKey;
    private final boolean fcm;

    private PushConfig(Builder builder) {
        hwPush = builder.hwPush;
        miAppId = builder.miAppId;
        miAppKey = builder.miAppKey;
        fcm = builder.fcm;
    }

    public static class Builder {
        private boolean hwPush;
        private String miAppId;
        private String miAppKey;
        private boolean fcm;

        public Builder enableHWPush(boolean enable) {
            hwPush = enable;
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            miAppId = appId;
            miAppKey = appKey;
            return this;
        }

        public Builder enableFCM(boolean enable) {
            fcm = enable;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
