// A stand-in for Cloud Firestore's QuerySnapshot (firebase-firestore is served by no registry here):
// the documents a query of the in-memory store matched, in the query's order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Firestore's, this class is not Iterable and lacks isEmpty(), getMetadata() and
 * getDocumentChanges().
 */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = Collections.unmodifiableList(documents);
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public int size() {
        return documents.size();
    }

    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> out = new ArrayList<>();
        for (DocumentSnapshot d : documents) out.add(d.toObject(clazz));
        return out;
    }
}
