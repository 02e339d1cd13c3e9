/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: an Android Service whose
 * onMessageReceived the app overrides. Nothing delivers pushes by itself here: the host (or a
 * test) creates the service and hands it a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
