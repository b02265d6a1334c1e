package com.google.firebase.platforminfo;

/**
 * Publishes the joined "name/version" string of the registered libraries (see
 * {@link DefaultUserAgentPublisher}).
 */
public interface UserAgentPublisher {
    /**
     * In DefaultUserAgentPublisher, an empty string when no library has registered.
     */
    String getUserAgent();
}
