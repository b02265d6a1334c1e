package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's {@code com.google.firebase.messaging.RemoteMessage}
 * (no served package): a message's data map. {@link Builder} is how a host (or a test) makes the
 * message it delivers to {@link FirebaseMessagingService#onMessageReceived(RemoteMessage)}.
 */
public final class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /**
     * The message's data payload; empty, never null, when it has none.
     */
    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private final Map<String, String> data = new HashMap<>();

        /**
         * The recipient is not used: the stand-in has no sender.
         */
        public Builder(String to) {
        }

        /**
         * Replaces the data payload with a copy of the given map.
         */
        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data));
        }
    }
}
