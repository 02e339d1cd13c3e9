/*
 * Stand-in for Firebase Realtime Database's DatabaseError. The in-process database has no
 * permissions and no network, so it never cancels a listener and never makes one of these; the
 * type exists for the onCancelled callbacks of the listeners.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
