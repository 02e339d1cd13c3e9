/*
 * Stand-in for Firebase Realtime Database's ChildEventListener: told of the children of a location
 * or query that are added, changed or removed (see FirebaseDatabase), on the main looper. The
 * in-process database does not report moves.
 */
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
