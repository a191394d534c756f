// A stand-in for Cloud Firestore's EventListener (firebase-firestore is served by no registry here):
// the callback of a snapshot listener of the in-memory store, run on the main looper.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
