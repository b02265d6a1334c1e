package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's
 * {@code com.google.firebase.messaging.FirebaseMessagingService} (no served package): only the
 * members the app overrides. Nothing delivers messages by itself: a host (or a test) creates the
 * service and calls {@link #onMessageReceived(RemoteMessage)} with a message built by
 * {@link RemoteMessage.Builder}.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for each data message received.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called when a new registration token is issued.
     */
    public void onNewToken(String token) {
    }
}
