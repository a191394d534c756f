// A stand-in for Cloud Firestore's WriteBatch (firebase-firestore is served by no registry here):
// writes gathered and applied to the in-memory store together by commit(), all or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(FirebaseFirestore.Write.set(documentRef.path, data, null));
        return this;
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(FirebaseFirestore.Write.set(documentRef.path, data, options));
        return this;
    }

    /**
     * Here a second commit() applies the writes again; Firestore's WriteBatch throws
     * IllegalStateException when used after commit().
     */
    public Task<Void> commit() {
        try {
            firestore.commit(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
