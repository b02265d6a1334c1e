package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree kept by
 * FirebaseDatabase. Writes change the tree at once (the returned tasks are already complete);
 * transactions run later on the main thread.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.child(path, pathString));
    }

    /** A child with a new unique key, in creation order; nothing is written until a value is set. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return FirebaseDatabase.key(path);
    }

    public Task<Void> setValue(Object value) {
        return database.write(path, value);
    }

    public Task<Void> removeValue() {
        return database.write(path, null);
    }

    public void runTransaction(Transaction.Handler handler) {
        database.runTransaction(path, handler);
    }

    @Override
    public String toString() {
        // Gives only the path here; Firebase gives the reference's full database URL.
        return "/" + path;
    }
}
