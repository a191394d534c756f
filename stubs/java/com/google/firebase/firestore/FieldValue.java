// A stand-in for Cloud Firestore's FieldValue (firebase-firestore is served by no registry here):
// the increment sentinel, resolved against the stored value when a write is applied.
package com.google.firebase.firestore;

/**
 * Only increment() exists in this stub; Firestore's FieldValue also has delete(),
 * serverTimestamp(), arrayUnion() and arrayRemove().
 */
public abstract class FieldValue {
    FieldValue() {
    }

    public static FieldValue increment(long l) {
        return new Increment(l);
    }

    public static FieldValue increment(double d) {
        return new Increment(d);
    }

    /** The value the field holds after this operation, given what it held (null when absent). */
    abstract Object applyTo(Object current);

    private static final class Increment extends FieldValue {
        private final Number operand;

        Increment(Number operand) {
            this.operand = operand;
        }

        @Override
        Object applyTo(Object current) {
            // A missing or non-numeric field is replaced by the operand.
            if (!(current instanceof Long) && !(current instanceof Double)) return operand;
            if (current instanceof Long && operand instanceof Long) {
                long a = (Long) current, b = (Long) operand, sum = a + b;
                // Integer sums saturate instead of wrapping.
                if (((a ^ sum) & (b ^ sum)) < 0) sum = a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
                return sum;
            }
            return ((Number) current).doubleValue() + operand.doubleValue();
        }
    }
}
