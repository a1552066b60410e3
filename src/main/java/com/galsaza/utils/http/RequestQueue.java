/*
 * Lazily created shared executor for the HTTP requests.
 */
package com.galsaza.utils.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads that HTTP requests run on.
 */
public class RequestQueue {
    private static RequestQueue instance;
    /**
     * Four threads: at most four requests run at once and the rest wait their turn in order.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * synchronized so two first callers cannot create two pools.
     */
    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }
}
