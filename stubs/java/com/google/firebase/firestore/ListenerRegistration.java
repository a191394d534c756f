// A stand-in for Cloud Firestore's ListenerRegistration (firebase-firestore is served by no registry
// here): the handle of a snapshot listener of the in-memory store.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener: no callback runs after this returns. */
    void remove();
}
