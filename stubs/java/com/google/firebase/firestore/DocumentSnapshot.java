// A stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is served by no registry
// here): one document of the in-memory store as it was when read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> data) {
        this.firestore = firestore;
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference getReference() {
        return new DocumentReference(firestore, path);
    }

    /** The fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : Values.copyMap(data);
    }

    public String getString(String field) {
        Object v = field(field);
        if (v == null || v instanceof String) return (String) v;
        throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
    }

    public Long getLong(String field) {
        Number n = number(field);
        return n == null ? null : n.longValue();
    }

    public Double getDouble(String field) {
        Number n = number(field);
        return n == null ? null : n.doubleValue();
    }

    public <T> T toObject(Class<T> valueType) {
        // Fields marked @DocumentId are not filled with the snapshot's id here, unlike the real
        // toObject, which fills them.
        return data == null ? null : BeanMapper.toObject(data, valueType);
    }

    /** The stored fields themselves, for the store's own reads; never changed once stored. */
    Map<String, Object> stored() {
        return data;
    }

    private Number number(String field) {
        Object v = field(field);
        if (v == null || v instanceof Number) return (Number) v;
        throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
    }

    private Object field(String field) {
        if (data == null) return null;
        Object v = Values.get(data, field);
        return v == Values.MISSING ? null : v;
    }
}
