/*
 * Records a suppressed exception against a thrown one. The identity check runs before the null
 * check, so passing null for both raises IllegalArgumentException rather than the null message.
 */
package com.google.android.gms.internal.gcm;

import java.util.Objects;

final class g extends d_2 {
    private final e_2 a = new e_2();

    g() { }

    @Override
    public final void a(Throwable thrown, Throwable suppressed) {
        if (suppressed == thrown) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        Objects.requireNonNull(suppressed, "The suppressed exception cannot be null.");
        this.a.a(thrown, true).add(suppressed);
    }
}
