// A stand-in for Cloud Firestore's SetOptions (firebase-firestore is served by no registry here):
// merge() makes set() merge the given fields into the stored document instead of replacing it.
package com.google.firebase.firestore;

/**
 * Firestore also has mergeFields(); only merge() exists here.
 */
public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions(true);

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
