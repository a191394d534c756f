// A stand-in for Cloud Firestore's CollectionReference (firebase-firestore is served by no registry
// here): a collection of the in-memory store, queried as a whole or narrowed by Query's methods.
package com.google.firebase.firestore;

import java.security.SecureRandom;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null);
    }

    /** A reference to a new document with a random 20-character id; nothing is written. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) {
        // The path is joined unchecked, unlike the real method, which rejects a null path or one
        // that names a collection instead of a document.
        return new DocumentReference(firestore, collectionPath + "/" + documentPath);
    }
}
