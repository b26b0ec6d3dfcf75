/*
 * Holds one app-wide cached thread pool, created when the class loads, which runs each task on an
 * idle thread or a new one.
 */
package com.quatetro.vehicleclient.control.manager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程池管理类
 */
public class ThreadPoolManager {

    static ExecutorService cacheThreadPool = Executors.newCachedThreadPool();

    // 禁止外部实例化
    private ThreadPoolManager() {
    }

    /**
     * Hands out the executor itself, not a manager, since the constructor is private.
     */
    public static ExecutorService getInstance() {
        if (cacheThreadPool == null) {
            cacheThreadPool = Executors.newCachedThreadPool();
        }
        return cacheThreadPool;
    }

    void execute(Runnable runnable) {
        cacheThreadPool.execute(runnable);
    }
    
    public <T> Future<T> submit(Callable<T> task) {
        return cacheThreadPool.submit(task);
    }
}
