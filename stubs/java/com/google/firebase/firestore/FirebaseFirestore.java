// A stand-in for Cloud Firestore's FirebaseFirestore (firebase-firestore is served by no registry
// here): one process-wide, in-memory document store with collections and sub-collections. Writes
// are applied at once under one lock and answer completed com.google.android.gms.tasks.Task objects;
// snapshot listeners are told on the main looper, as Firestore does. clearForTests() empties it.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Document path ("users/u1", "video_categories/c/videos/v1") to its fields. */
    private final Map<String, Map<String, Object>> docs = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** For tests and the start command: drops every document and every snapshot listener. */
    public static void clearForTests() {
        synchronized (INSTANCE) {
            INSTANCE.docs.clear();
            for (Registration r : INSTANCE.registrations) r.active = false;
            INSTANCE.registrations.clear();
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Every collection with this id, at any depth. */
    public Query collectionGroup(String collectionId) {
        return new Query(this, null, collectionId);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * Runs the function with the store locked, then applies its writes together. The Task fails with
     * whatever the function throws, and then nothing is written.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        // The function runs once, on the calling thread, with the store locked, and the Task is
        // already complete on return; Firestore runs it on a background thread and may run it
        // several times when documents it read change before the commit.
        synchronized (this) {
            try {
                Transaction transaction = new Transaction(this);
                TResult result = updateFunction.apply(transaction);
                commit(transaction.writes);
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    synchronized DocumentSnapshot read(String path) {
        return new DocumentSnapshot(this, path, docs.get(path));
    }

    /** Snapshots of the documents of one collection, or of every collection named groupId. */
    synchronized List<DocumentSnapshot> scan(String collectionPath, String groupId) {
        List<DocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
            String parent = e.getKey().substring(0, e.getKey().lastIndexOf('/'));
            boolean in = collectionPath != null ? parent.equals(collectionPath)
                    : parent.substring(parent.lastIndexOf('/') + 1).equals(groupId);
            if (in) out.add(new DocumentSnapshot(this, e.getKey(), e.getValue()));
        }
        return out;
    }

    /** Applies the writes in order, all or none, and tells the listeners of each changed document. */
    synchronized void commit(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> next = new LinkedHashMap<>();
        for (Write w : writes) {
            Map<String, Object> current = next.containsKey(w.path) ? next.get(w.path) : docs.get(w.path);
            next.put(w.path, w.applyTo(current));
        }
        for (Map.Entry<String, Map<String, Object>> e : next.entrySet()) {
            String path = e.getKey();
            if (Objects.equals(docs.get(path), e.getValue())) continue;
            if (e.getValue() == null) docs.remove(path);
            else docs.put(path, e.getValue());
            for (Registration r : registrations) if (r.path.equals(path)) r.deliver(read(path));
        }
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        Registration r = new Registration(path, listener);
        registrations.add(r);
        r.deliver(read(path));
        return r;
    }

    private final class Registration implements ListenerRegistration {
        final String path;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean active = true;

        Registration(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        void deliver(DocumentSnapshot snapshot) {
            // The error argument is always null in this stub, unlike Firestore, which passes a
            // FirebaseFirestoreException when a listen fails.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                active = false;
                registrations.remove(this);
            }
        }
    }

    /** One write of a set(), update() or delete(), as batches and transactions gather them. */
    static final class Write {
        private enum Kind { SET, MERGE, UPDATE, DELETE }

        final String path;
        private final Kind kind;
        private final Map<String, Object> data;

        private Write(String path, Kind kind, Map<String, Object> data) {
            this.path = path;
            this.kind = kind;
            this.data = data;
        }

        static Write set(String path, Object data, SetOptions options) {
            return new Write(path, options != null && options.merge ? Kind.MERGE : Kind.SET, BeanMapper.toData(data));
        }

        /** Keys are field paths ("a" or "a.b"). */
        static Write update(String path, Map<String, Object> fields) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : fields.entrySet()) data.put(e.getKey(), BeanMapper.normalize(e.getValue()));
            return new Write(path, Kind.UPDATE, data);
        }

        static Write delete(String path) {
            return new Write(path, Kind.DELETE, null);
        }

        /** The document after this write, given the one before it (null: none); null deletes it. */
        Map<String, Object> applyTo(Map<String, Object> current) throws FirebaseFirestoreException {
            switch (kind) {
                case SET:
                    return Values.mergeInto(new LinkedHashMap<>(), data);
                case MERGE:
                    return Values.mergeInto(current == null ? new LinkedHashMap<>() : Values.copyMap(current), data);
                case UPDATE: {
                    if (current == null) {
                        throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path,
                                FirebaseFirestoreException.Code.NOT_FOUND);
                    }
                    Map<String, Object> doc = Values.copyMap(current);
                    for (Map.Entry<String, Object> e : data.entrySet()) Values.setPath(doc, e.getKey(), e.getValue());
                    return doc;
                }
                default:
                    return null;
            }
        }
    }
}
