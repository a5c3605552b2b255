/*
 * Stands in for the RongCloud push SDK (not served by any registry): which vendor push channels
 * the app asks for. This phone has none, so the choices are taken and not kept.
 */
package io.rong.push.pushconfig;

public class PushConfig {

    public static class Builder {
        public Builder enableHWPush(boolean enable) {
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            return this;
        }

        public Builder enableFCM(boolean enable) {
            return this;
        }

        public PushConfig build() {
            return new PushConfig();
        }
    }
}
