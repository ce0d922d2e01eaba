package com.mirotra.customer.core.common.misc;

import android.os.SystemClock;

import com.mirotra.customer.core.common.helpers.Logger;

import java.util.HashMap;
import java.util.Map;

import rx.Single;

/**
 * Measures how long a named request chain takes: start() emits the start time at once, finish()
 * logs the duration.
 */
public class RequestTracer {
    private static final String TAG = "RequestTracer";
    private final Map<String, Long> starts = new HashMap<>();

    public Single<Long> start(String name) {
        return Single.fromCallable(() -> {
            long now = SystemClock.elapsedRealtime();
            synchronized (starts) {
                starts.put(name, now);
            }
            return now;
        });
    }

    public void finish(String name) {
        Long start;
        synchronized (starts) {
            start = starts.remove(name);
        }
        if (start != null) {
            Logger.debug(TAG, name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
