/*
 * Stand-in for Firebase Auth's FirebaseAuth: a plain sign-in service kept in this process. It
 * holds accounts (email, password, uid) and the signed-in user. Signing up gives a new uid and
 * signs in; signing in (to any account, replacing the one signed in) fails for an unknown email
 * ("There is no user record corresponding to this identifier...") and for a wrong password.
 * AuthStateListeners are told on the main looper when added and whenever the signed-in user
 * changes. The Tasks are the real play-services-tasks ones, already complete. reset() forgets the
 * accounts, the signed-in user and the listeners (for tests).
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, FirebaseUser> USERS = new HashMap<>();
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private static final List<AuthStateListener> LISTENERS = new ArrayList<>();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Forgets every account, signs out and drops the listeners. */
    public static void reset() {
        synchronized (INSTANCE) {
            USERS.clear();
            PASSWORDS.clear();
            LISTENERS.clear();
            currentUser = null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (USERS.containsKey(email)) {
            return failed("The email address is already in use.");
        }
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        FirebaseUser user = new FirebaseUser(uid, email);
        USERS.put(email, user);
        PASSWORDS.put(email, password);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = USERS.get(email);
        if (user == null) {
            return failed("There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (!PASSWORDS.get(email).equals(password)) {
            return failed("The password is invalid.");
        }
        return signedIn(user);
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        LISTENERS.add(listener);
        List<AuthStateListener> one = new ArrayList<>();
        one.add(listener);
        tellListeners(one);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        LISTENERS.remove(listener);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        boolean changed = currentUser != user;
        currentUser = user;
        if (changed) tellListeners(new ArrayList<>(LISTENERS));
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        result.setResult(new AuthResult(user));
        return result.getTask();
    }

    private static Task<AuthResult> failed(String message) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        result.setException(new Exception(message));
        return result.getTask();
    }

    private void tellListeners(final List<AuthStateListener> listeners) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener l : listeners) {
                    boolean live;
                    synchronized (FirebaseAuth.this) {
                        live = LISTENERS.contains(l);
                    }
                    if (live) l.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
