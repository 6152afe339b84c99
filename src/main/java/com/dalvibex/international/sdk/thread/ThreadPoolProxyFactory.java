/*
 * Lazily creates one fixed pool of five threads on first request and hands the same pool to every
 * later caller.
 */
package com.dalvibex.international.sdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background pool for network and file work.
 */
public class ThreadPoolProxyFactory {
    private static ExecutorService normalThreadPoolProxy;

    public static ExecutorService getNormalThreadPoolProxy() {
        if (normalThreadPoolProxy == null) {
            synchronized (ThreadPoolProxyFactory.class) {
                // The second check lets a thread that waited on the lock reuse the pool the first
                // thread created instead of creating another.
                if (normalThreadPoolProxy == null) {
                    normalThreadPoolProxy = Executors.newFixedThreadPool(5);
                }
            }
        }
        return normalThreadPoolProxy;
    }
}
