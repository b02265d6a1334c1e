package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database's DatabaseError: why an operation failed. */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
