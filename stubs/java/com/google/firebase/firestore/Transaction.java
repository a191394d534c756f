// A stand-in for Cloud Firestore's Transaction (firebase-firestore is served by no registry here):
// reads of the in-memory store, then writes that runTransaction applies together once the function
// returns. As in Firestore, every read must come before the first write.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Firestore's Transaction also has delete(), set() with SetOptions and update() taking more
 * field-value pairs; this stub has none of them.
 */
public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        if (!writes.isEmpty()) {
            throw new IllegalStateException("Firestore transactions require all reads to be executed before all writes.");
        }
        return firestore.read(documentRef.path);
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        writes.add(FirebaseFirestore.Write.set(documentRef.path, data, null));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        return update(documentRef, data);
    }

    public Transaction update(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(FirebaseFirestore.Write.update(documentRef.path, data));
        return this;
    }
}
