package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's Query (the superclass of DatabaseReference): the
 * listeners of one path of the in-memory tree kept by FirebaseDatabase. Value listeners hear the
 * current value once attached and then each change of it; single-value listeners hear it once.
 * Every call reaches the listener on the main thread.
 */
public class Query {

    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueEventListener(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListenerForSingleValueEvent(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeEventListener(path, listener);
    }
}
