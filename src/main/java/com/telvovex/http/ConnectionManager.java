/*
 * Runs background tasks on one of two shared thread pools chosen per call: a fixed pool of three
 * threads for normal work and a cached pool built by MinPriorityThreadFactory for low-priority
 * work. Both pools are created once, together with the lazily built singleton, and every push call
 * goes through that instance.
 */
package com.telvovex.http;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class ConnectionManager {

    private static ConnectionManager instance;
    /**
     * Normal-priority pool; with three threads, a fourth task waits in the queue until one
     * finishes.
     */
    private static ThreadPoolExecutor executor;
    private static ExecutorService minPriorityExec;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
            if (executor == null) {
                executor = (ThreadPoolExecutor) Executors
                        .newFixedThreadPool(3);
            }
            if (minPriorityExec == null) {
                minPriorityExec = Executors.newCachedThreadPool(
                        new MinPriorityThreadFactory());
            }
        }
        return instance;
    }

    /**
     * Only the first flag is read: push(r) or push(r, true) uses the fixed pool, push(r, false)
     * uses the cached pool, and any extra flags are ignored.
     */
    public synchronized Future<?> push(Runnable runnable,
                                       boolean... isNormalPriority) {
        if (isNormalPriority != null && isNormalPriority.length > 0) {
            if (isNormalPriority[0])
                return executor.submit(runnable);
            else
                return minPriorityExec.submit(runnable);
        } else {
            return executor.submit(runnable);
        }
    }

    /**
     * Same routing as the Runnable overload, but the Future carries the Callable's Boolean result.
     */
    public synchronized Future<Boolean> push(Callable<Boolean> callable,
                                             boolean... isNormalPriority) {
        if (isNormalPriority != null && isNormalPriority.length > 0) {
            if (isNormalPriority[0])
                return executor.submit(callable);
            else
                return minPriorityExec.submit(callable);
        } else {
            return executor.submit(callable);
        }
    }
}
