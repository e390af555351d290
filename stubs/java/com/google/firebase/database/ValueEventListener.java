/*
 * Stand-in for Firebase Realtime Database (not served by the package registries): the listener
 * of one value event.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
