/*
 * Gives every thread it creates the lowest priority, so executor work using it yields to other
 * threads.
 */
package com.telvovex.http;

import java.util.concurrent.ThreadFactory;

/**
 * 低优先级线程
 */
public class MinPriorityThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
