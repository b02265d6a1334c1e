package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Cloud Messaging's {@code com.google.firebase.messaging.FirebaseMessaging}
 * (no served package): only the members the app calls. There is no messaging server, so a topic
 * subscription always succeeds at once.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    /**
     * Returns a Task already completed with success.
     */
    public Task<Void> subscribeToTopic(String topic) {
        // Unlike Firebase, any topic name is accepted.
        return Tasks.forResult(null);
    }
}
