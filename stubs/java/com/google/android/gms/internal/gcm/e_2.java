package com.google.android.gms.internal.gcm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for the Play services internal table of suppressed exceptions used by g (not in the
 * repo): one list per throwable, held only as long as the throwable lives.
 */
final class e_2 {
    private final Map<Throwable, List<Throwable>> a = new WeakHashMap<>();

    synchronized List<Throwable> a(Throwable key, boolean createIfMissing) {
        List<Throwable> list = a.get(key);
        if (list == null && createIfMissing) {
            list = Collections.synchronizedList(new ArrayList<Throwable>());
            a.put(key, list);
        }
        return list;
    }
}
