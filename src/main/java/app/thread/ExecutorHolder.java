/*
 * Exposes the shared pool, obtained once from ThreadPools.getExecutor at class initialization.
 */
package app.thread;

import java.util.concurrent.ExecutorService;

public class ExecutorHolder {

    public static final ExecutorService executor = ThreadPools.getExecutor();
}
