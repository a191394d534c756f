// A stand-in for Cloud Firestore's Query (firebase-firestore is served by no registry here): the
// filters, order and limit a read of the in-memory store applies. A document lacking a filtered or
// ordered field is left out; range filters match values of the filter value's type only; equal
// values order by document path, in the direction of the last orderBy.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Unlike Firestore's Query, this one has only these four filters, no cursors and no
 * addSnapshotListener(); listen() in FirebaseFirestore watches single documents only.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private enum Op { EQUAL, IN, AT_LEAST, AT_MOST }

    private static final class Filter {
        final String field;
        final Op op;
        final Object value;

        Filter(String field, Op op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            Object v = Values.get(data, field);
            if (v == Values.MISSING) return false;
            switch (op) {
                case EQUAL:
                    return same(v, value);
                case IN:
                    for (Object o : (List<?>) value) if (same(v, o)) return true;
                    return false;
                case AT_LEAST:
                    return Values.rank(v) == Values.rank(value) && Values.compare(v, value) >= 0;
                default:
                    return Values.rank(v) == Values.rank(value) && Values.compare(v, value) <= 0;
            }
        }

        private static boolean same(Object a, Object b) {
            return Values.rank(a) == Values.rank(b) && Values.compare(a, b) == 0;
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    /** The collection read, or null when the query reads every collection named groupId. */
    final String collectionPath;
    private final String groupId;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath, String groupId) {
        this(firestore, collectionPath, groupId, Collections.emptyList(), Collections.emptyList(), -1);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, String groupId,
                  List<Filter> filters, List<Order> orders, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.groupId = groupId;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, Op.EQUAL, BeanMapper.normalize(value));
    }

    /**
     * An empty list matches nothing here and any length is accepted; Firestore throws
     * IllegalArgumentException for an empty list and caps how many values it takes.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        return where(field, Op.IN, BeanMapper.normalize(values));
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, Op.AT_LEAST, BeanMapper.normalize(value));
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, Op.AT_MOST, BeanMapper.normalize(value));
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> o = new ArrayList<>(orders);
        o.add(new Order(field, direction));
        return new Query(firestore, collectionPath, groupId, filters, o, limit);
    }

    /**
     * Zero gives no documents and a negative number means no limit here; Firestore throws
     * IllegalArgumentException for any limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, groupId, filters, orders, limit);
    }

    public Task<QuerySnapshot> get() {
        List<Order> order = new ArrayList<>(orders);
        // Without an orderBy, a range filter orders by its own field.
        if (order.isEmpty()) {
            for (Filter f : filters) {
                if (f.op == Op.AT_LEAST || f.op == Op.AT_MOST) {
                    order.add(new Order(f.field, Direction.ASCENDING));
                    break;
                }
            }
        }
        List<DocumentSnapshot> found = new ArrayList<>();
        for (DocumentSnapshot d : firestore.scan(collectionPath, groupId)) {
            boolean in = true;
            for (Filter f : filters) in &= f.matches(d.stored());
            for (Order o : order) in &= Values.get(d.stored(), o.field) != Values.MISSING;
            if (in) found.add(d);
        }
        boolean lastDescending = !order.isEmpty() && order.get(order.size() - 1).direction == Direction.DESCENDING;
        found.sort((a, b) -> {
            for (Order o : order) {
                int c = Values.compare(Values.get(a.stored(), o.field), Values.get(b.stored(), o.field));
                if (c != 0) return o.direction == Direction.DESCENDING ? -c : c;
            }
            int c = Values.comparePaths(a.path, b.path);
            return lastDescending ? -c : c;
        });
        List<DocumentSnapshot> out = limit >= 0 && found.size() > limit ? found.subList(0, (int) limit) : found;
        return Tasks.forResult(new QuerySnapshot(out));
    }

    private Query where(String field, Op op, Object value) {
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(field, op, value));
        return new Query(firestore, collectionPath, groupId, f, orders, limit);
    }
}
