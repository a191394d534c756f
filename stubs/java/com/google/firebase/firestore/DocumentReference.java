// A stand-in for Cloud Firestore's DocumentReference (firebase-firestore is served by no registry
// here): reads, writes and watches one document of the in-memory store. Each call is applied at
// once and answers a completed com.google.android.gms.tasks.Task.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        // The path is joined unchecked, unlike the real method, which rejects a null path or one
        // that names a document instead of a collection.
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(path));
    }

    /** Replaces the document (creating it if needed) with a Map or an object's properties. */
    public Task<Void> set(Object data) {
        return write(FirebaseFirestore.Write.set(path, data, null));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return write(FirebaseFirestore.Write.set(path, data, options));
    }

    /** Sets one field of an existing document; fails with NOT_FOUND when there is none. */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        return update(data);
    }

    public Task<Void> update(Map<String, Object> data) {
        return write(FirebaseFirestore.Write.update(path, data));
    }

    public Task<Void> delete() {
        return write(FirebaseFirestore.Write.delete(path));
    }

    /** Told the document's state now and after every change to it, on the main looper. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, listener);
    }

    private Task<Void> write(FirebaseFirestore.Write w) {
        try {
            firestore.commit(Collections.singletonList(w));
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
