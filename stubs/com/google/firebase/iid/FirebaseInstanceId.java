/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId: getToken() gives this install's token, a
 * random one made on first use and kept for the process. reset() drops it, so the next call makes
 * a new one (for tests that play two devices in one process).
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            if (token == null) token = UUID.randomUUID().toString();
            return token;
        }
    }

    public static synchronized void reset() {
        token = null;
    }
}
