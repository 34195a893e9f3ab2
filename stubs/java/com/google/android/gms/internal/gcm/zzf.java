package com.google.android.gms.internal.gcm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the Play services internal executor-factory interface that b_2 implements (not in
 * the repo).
 */
interface zzf {
    ExecutorService zzd(ThreadFactory threadFactory, int priority);

    ExecutorService zzd(int num, ThreadFactory threadFactory, int priority);

    ScheduledExecutorService zze(int num, ThreadFactory threadFactory, int priority);
}
