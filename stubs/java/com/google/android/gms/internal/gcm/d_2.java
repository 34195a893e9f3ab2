package com.google.android.gms.internal.gcm;

/**
 * Stands in for the Play services internal strategy that records suppressed exceptions (the
 * superclass of g, not in the repo).
 */
abstract class d_2 {
    public abstract void a(Throwable thrown, Throwable suppressed);
}
