/*
 * Stands in for the RongCloud push SDK (not served by any registry): no vendor push service is
 * reachable from this phone, so the push configuration is taken and not kept.
 */
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    public static void setPushConfig(PushConfig config) {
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
