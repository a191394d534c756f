// Part of the stand-in for Cloud Firestore (firebase-firestore is served by no registry here): how the
// in-memory store copies, reads, writes and orders the values it holds. Stored values are null,
// Boolean, Long, Double, String, List and Map<String, Object>.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    /** What a lookup gives for a field the document lacks (unlike a field holding null). */
    static final Object MISSING = new Object();

    private Values() {
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) return copyMap((Map<String, Object>) v);
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(copy(o));
            return out;
        }
        return v;
    }

    static Map<String, Object> copyMap(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Writes src into target, nested maps merged into the maps already there; returns target. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> mergeInto(Map<String, Object> target, Map<String, Object> src) {
        for (Map.Entry<String, Object> e : src.entrySet()) {
            Object v = e.getValue();
            Object old = target.get(e.getKey());
            if (v instanceof FieldValue) {
                target.put(e.getKey(), ((FieldValue) v).applyTo(old));
            } else if (v instanceof Map) {
                Map<String, Object> base = old instanceof Map ? (Map<String, Object>) old : new LinkedHashMap<>();
                target.put(e.getKey(), mergeInto(base, (Map<String, Object>) v));
            } else {
                target.put(e.getKey(), copy(v));
            }
        }
        return target;
    }

    /** Sets a dotted field path ("a.b") as update() does: a map value replaces what was there. */
    @SuppressWarnings("unchecked")
    static void setPath(Map<String, Object> doc, String fieldPath, Object v) {
        String[] parts = fieldPath.split("\\.");
        Map<String, Object> m = doc;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = m.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                m.put(parts[i], next);
            }
            m = (Map<String, Object>) next;
        }
        String last = parts[parts.length - 1];
        if (v instanceof FieldValue) m.put(last, ((FieldValue) v).applyTo(m.get(last)));
        else if (v instanceof Map) m.put(last, mergeInto(new LinkedHashMap<>(), (Map<String, Object>) v));
        else m.put(last, copy(v));
    }

    /** The value at a dotted field path, or MISSING. */
    static Object get(Map<String, Object> doc, String fieldPath) {
        Object cur = doc;
        for (String part : fieldPath.split("\\.")) {
            if (!(cur instanceof Map) || !((Map<?, ?>) cur).containsKey(part)) return MISSING;
            cur = ((Map<?, ?>) cur).get(part);
        }
        return cur;
    }

    /** Firestore's order of value types: null, booleans, numbers, strings, arrays, maps. */
    static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        if (v instanceof List) return 4;
        if (v instanceof Map) return 5;
        // Any other value, such as a Timestamp, Blob or GeoPoint, ranks after maps here and
        // compares equal to every other such value; Firestore puts timestamps before strings and
        // orders values within each type.
        return 6;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return compareNumbers((Number) a, (Number) b);
            case 3:
                return compareStrings((String) a, (String) b);
            case 4: {
                List<?> x = (List<?>) a, y = (List<?>) b;
                for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                    int c = compare(x.get(i), y.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(x.size(), y.size());
            }
            case 5: {
                Iterator<Map.Entry<String, Object>> x = sorted((Map<String, Object>) a).entrySet().iterator();
                Iterator<Map.Entry<String, Object>> y = sorted((Map<String, Object>) b).entrySet().iterator();
                while (x.hasNext() && y.hasNext()) {
                    Map.Entry<String, Object> ex = x.next(), ey = y.next();
                    int c = compareStrings(ex.getKey(), ey.getKey());
                    if (c == 0) c = compare(ex.getValue(), ey.getValue());
                    if (c != 0) return c;
                }
                return Boolean.compare(x.hasNext(), y.hasNext());
            }
            default:
                return 0;
        }
    }

    private static Map<String, Object> sorted(Map<String, Object> m) {
        Map<String, Object> out = new TreeMap<>(Values::compareStrings);
        out.putAll(m);
        return out;
    }

    private static int compareNumbers(Number a, Number b) {
        if (a instanceof Long && b instanceof Long) return Long.compare(a.longValue(), b.longValue());
        double x = a.doubleValue(), y = b.doubleValue();
        // NaN comes before every other number.
        if (Double.isNaN(x) || Double.isNaN(y)) return Boolean.compare(!Double.isNaN(x), !Double.isNaN(y));
        return x < y ? -1 : x > y ? 1 : 0;
    }

    /** Strings order by code point (UTF-8 byte order), not by UTF-16 unit. */
    static int compareStrings(String a, String b) {
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            int ca = a.codePointAt(i), cb = b.codePointAt(j);
            if (ca != cb) return Integer.compare(ca, cb);
            i += Character.charCount(ca);
            j += Character.charCount(cb);
        }
        return Boolean.compare(i < a.length(), j < b.length());
    }

    /** Document paths order segment by segment. */
    static int comparePaths(String a, String b) {
        String[] x = a.split("/"), y = b.split("/");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = compareStrings(x[i], y[i]);
            if (c != 0) return c;
        }
        return Integer.compare(x.length, y.length);
    }
}
