// Stand-in for a Firebase Realtime Database transaction: the handler that reads and changes a
// copy of a value, and the result that says whether to write it back.
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;

        Result(boolean success) {
            this.success = success;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true);
    }
}
