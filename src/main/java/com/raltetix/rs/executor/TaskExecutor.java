package com.raltetix.rs.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Worker that reports its progress, the seconds since start, to the callback on the main thread
 * once a second until stop is called.
 */
public class TaskExecutor {
    private static final long PERIOD_MILLIS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService executor;
    private int progress = 0;

    public void start(Function1<? super Integer, Unit> callback) {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(() -> {
            final int value = ++progress;
            mainHandler.post(() -> callback.invoke(value));
        }, PERIOD_MILLIS, PERIOD_MILLIS, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (executor == null) {
            return;
        }
        executor.shutdownNow();
        executor = null;
    }
}
