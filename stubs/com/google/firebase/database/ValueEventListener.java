package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's ValueEventListener: what hears a path's value. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    /**
     * This stub never calls it; Firebase calls it when a read is refused.
     */
    void onCancelled(DatabaseError error);
}
