/*
 * Stands in for the RongCloud push SDK (not served by any registry): keeps the push
 * configuration; no vendor push service is reachable from this phone.
 */
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static PushConfig sPushConfig;

    public static void setPushConfig(PushConfig config) {
        sPushConfig = config;
    }

    /** Conversation type of a push, by its name ("private", "group"). */
    public enum ConversationType {
        PRIVATE("private"),
        GROUP("group");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
