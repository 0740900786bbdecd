package com.lanririo.guimi.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One process-wide background thread. Tasks run one after another in the order they were given,
 * so a long-running task (the Bluetooth sender loop) holds back the ones after it.
 */
public class SingleThreadExecutor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "single-thread-executor");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static class SingleThreadExecutorHolder {
        static final SingleThreadExecutor INSTANCE = new SingleThreadExecutor();
    }

    public static SingleThreadExecutor getInstance() {
        return SingleThreadExecutorHolder.INSTANCE;
    }

    private SingleThreadExecutor() {
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
