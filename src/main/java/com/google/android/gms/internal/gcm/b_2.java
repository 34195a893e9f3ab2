/*
 * Supplies executors through the zzf interface. zzd builds a fixed-size ThreadPoolExecutor, and
 * zze builds a scheduled pool with one core thread. Each result is wrapped so that callers cannot
 * cast it back and reconfigure it.
 */
package com.google.android.gms.internal.gcm;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class b_2 implements zzf {
    @NonNull
    @Override
    public final ExecutorService zzd(ThreadFactory threadFactory, int priority) {
        return zzd(1, threadFactory, 9);
    }

    @NonNull
    @Override
    public final ExecutorService zzd(int num, ThreadFactory threadFactory, int priority) {
        // Core and maximum size are both num and the queue is unbounded, so extra tasks wait in
        // the queue instead of adding threads. With num 4, a fifth concurrent task queues.
        ThreadPoolExecutor executor =
                new ThreadPoolExecutor(
                        num, num, 60L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        threadFactory);

        // Even core threads exit after 60 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);

        return Executors.unconfigurableExecutorService(executor);
    }

    @NonNull
    @Override
    public final ScheduledExecutorService zze(int num, ThreadFactory threadFactory, int priority) {
        return Executors.unconfigurableScheduledExecutorService(
                Executors.newScheduledThreadPool(1, threadFactory));
    }
}
