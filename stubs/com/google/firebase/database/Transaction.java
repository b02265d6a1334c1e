package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's Transaction: the handler the code gives to
 * DatabaseReference.runTransaction, and the result it returns (write the new value, or abort).
 */
public class Transaction {

    public interface Handler {

        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {

        final boolean success;
        final Object value;

        Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.value);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
