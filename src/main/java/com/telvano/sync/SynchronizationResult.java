/*
 * Holds the outcome of one synchronization: the collected errors and the number of new photos. The
 * constructor copies the error list and getErrors returns a read-only view, so later changes to
 * the caller's list do not alter the result. A run counts as successful when there are no errors.
 */
package com.telvano.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SynchronizationResult {
    private final List<Throwable> errors;
    private final int newPhotosCount;

    SynchronizationResult(List<Throwable> errors, int newPhotosCount) {
        this.errors = new ArrayList<>(errors);
        this.newPhotosCount = newPhotosCount;
    }

    List<Throwable> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    boolean isSuccessful() {
        return errors.isEmpty();
    }

    int getNewPhotosCount() {
        return newPhotosCount;
    }
}
