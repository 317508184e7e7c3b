/*
 * Holds one lazily built, process-wide executor with three core threads, up to five threads and a
 * ten-task queue. Idle extra threads end after one second, and when the pool is saturated the
 * oldest queued task is dropped for the new one.
 */
package com.fm1031.app.shop;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPool {

    private MyThreadPool() {
    }

    private static ThreadPoolExecutor myThreadPool = null;

    /**
     * Synchronized so that two first callers cannot each build a pool; every call returns the same
     * executor.
     */
    public synchronized static ThreadPoolExecutor createThreadPool() {
        if (null == myThreadPool) {
            myThreadPool = new ThreadPoolExecutor(
                    3, //corePoolSize
                    5, //maximumPoolSize
                    1, //keepAliveTime
                    TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(10),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return myThreadPool;
    }
}
