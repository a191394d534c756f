// A stand-in for Cloud Firestore's FirebaseFirestoreException (firebase-firestore is served by no
// registry here): the failure of an operation on the in-memory store.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    /**
     * Firestore's Code has many more values than NOT_FOUND.
     */
    public enum Code { NOT_FOUND }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
