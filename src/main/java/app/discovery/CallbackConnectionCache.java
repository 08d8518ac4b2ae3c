/*
 * Caches one outgoing connection per local callback, keyed by the callback service's sid, and runs
 * calls to it on that callback's own executor. add builds a CallbackEntry (a connector plus an
 * executor) and records the callback against a class in the registry. invoke queues a
 * CallbackRunnable that connects, hands the client to a handler and, on certain errors, removes
 * the callback again. The map and the registry change together under the read/write lock, while
 * entry teardown (deactivate, close, executor shutdown) runs after the lock is released. A
 * callback must be added before invoke can reach it.
 */
package app.discovery;

import org.apache.thrift.transport.TTransportException;
import net.gardanex.CodedException;
import app.service.core.CallbackRegistry;
import app.device.rpc.CallbackData;
import app.support.AppLog;
import app.support.ServiceConnector;
import app.support.ThreadUtils;

import app.util.AndroidUtils;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.transport.TTransportException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CallbackConnectionCache {

    /**
     * Outcome of invoke. SUCCESS means the task was queued, not that the callback connected or
     * ran. REJECTED_EXCEPTION means the entry's executor refused the task, as an ExecutorService
     * does after removeKey has shut it down.
     */
    public enum InvokeResult {
        SUCCESS,
        REJECTED_EXCEPTION,
        NO_CALLBACK_DATA
    }

    /**
     * One cached callback: the connector used to reach it, an executor created for this entry
     * alone so its tasks queue apart from other callbacks, and an active flag that removeKey
     * clears before closing the connector. invoke casts the stored wildcard entry back to N and T
     * without a run-time check.
     */
    public class CallbackEntry<N, T extends TServiceClient> {
        public final ServiceConnector<N, T> connection;
        public final ExecutorService executor;

        /**
         * Read and written through isActive and deactivate under the entry's monitor.
         * CallbackRunnable.poll holds that same monitor for the whole connect, so deactivate waits
         * for a connect in progress to end, and no connect starts after it.
         */
        public boolean active;

        public CallbackEntry(CallbackData callback, TServiceClientFactory<T> factory) {
            this.connection = new ServiceConnector<N, T>(callback, factory);
            this.executor = ThreadUtils.createSinglePool("CallbackConnectionCache_Data");
            this.active = true;
        }

        public synchronized boolean isActive() {
            return active;
        }

        public synchronized void deactivate() {
            active = false;
        }
    }

    /**
     * Guards entries and the registry together, so a key and its class registration are added or
     * removed as one step; it is not held while connecting or running handlers.
     */
    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Keyed by callbackService.sid as returned by keyOf, so two CallbackData values with the same
     * sid share one entry.
     */
    public final HashMap<String, CallbackEntry<?, ?>> entries = new HashMap<String, CallbackEntry<?, ?>>();
    public final CallbackRegistry registry;

    /**
     * Throws rather than returning null for a null callback, a null callback service or a blank
     * sid, so find throws for such input too; add and remove call isValid first and never reach
     * here with it.
     */
    public static String keyOf(CallbackData callback) {
        if (callback == null || callback.callbackService == null
                || AndroidUtils.isBlank(callback.callbackService.sid)) {
            throw new IllegalArgumentException(
                    "Invalid DeviceCallback -- must contain a callback service with a valid service ID");
        }
        return callback.callbackService.sid;
    }

    /**
     * Returns null when no entry exists for the sid; the read lock lets lookups run side by side
     * while excluding add and removeKey.
     */
    public final CallbackEntry<?, ?> find(CallbackData callback) {
        lock.readLock().lock();
        try {
            return entries.get(keyOf(callback));
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Indicates whether the given callback data is valid and hosted on the local device.
     * 
     * @param callback the callback to validate.
     * @return true of the callback data is valid.
     */
    public boolean isValid(CallbackData callback) {
        // Unlike keyOf this returns false instead of throwing, and it also requires a non-null
        // device that is the local one.
        return callback != null && callback.device != null && callback.callbackService != null
                && !AndroidUtils.isBlank(callback.callbackService.sid)
                && AndroidUtils.isLocalDevice(callback.device);
    }

    /**
     * Finds a set of callbacks that use the specified class.
     * 
     * @param cls the class to look up.
     * @return the set of callbacks.
     */
    public Set<CallbackData> findByClass(Class<?> cls) {
        // Held so the lookup does not interleave with add or removeKey changing the registry; the
        // set is returned as the registry gives it, after the lock is released.
        lock.readLock().lock();
        try {
            return registry.getCallbacks(cls);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Adds a callback connection to the cache.
     * 
     * @param callback the callback data.
     * @param factory the protocol factory to create connection instances.
     * @param cls the class used to perform call invocations.
     * @throws IllegalArgumentException if the callback data is invalid.
     */
    public <N, T extends TServiceClient> void add(CallbackData callback, TServiceClientFactory<T> factory, Class<N> cls) {
        
        // Quickly validate the callback to not execute callback we are not managing
        if (!isValid(callback)) {
            throw new IllegalArgumentException(
                    "Invalid DeviceCallback -- callback must be hosted on local device");
        }
        
        // A cheap read-locked check first; the key is checked again under the write lock below
        // because another thread may add it between the two locks.
        boolean contains = find(callback) != null;
        if (!contains) {
            if (callback == null) {
                throw new NullPointerException();
            }
            // The cache stores its own CallbackData built from the caller's, and that instance is
            // what goes into both the entry and the registry.
            callback = new CallbackData(callback);
            lock.writeLock().lock();
            try {
                // If a concurrent add of the same sid won the race, this caller only logs a
                // warning, and its factory and class are not recorded.
                if (entries.containsKey(keyOf(callback))) {
                    AppLog.warn(TAG, "Redundant call for addCallbackConnection for callback: "
                            + AndroidUtils.describe(callback), null);
                } else {
                    // The entry, with its new connector and executor, and the class registration
                    // are added under one lock so findByClass and invoke never see one without the
                    // other.
                    entries.put(keyOf(callback), new CallbackEntry<N, T>(callback, factory));
                    registry.addCallback(cls, callback);
                }
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    /**
     * Removes a callback connection to the cache.
     * 
     * @param callback the callback to remove from the cache.
     */
    public void remove(CallbackData callback) {
        // Quickly validate the callback to not execute callback we are not managing
        if (!isValid(callback)) {
            // Invalid or non-local callbacks are ignored silently here, whereas add throws for
            // them.
            return;
        }
        removeKey(keyOf(callback));
    }

    /**
     * Removes the entry under the write lock, then tears it down outside the lock. An invoke that
     * found the entry just before removal gets REJECTED_EXCEPTION, and a later one finds nothing
     * and gets NO_CALLBACK_DATA.
     */
    public final void removeKey(String key) {
        CallbackEntry<?, ?> entry;
        lock.writeLock().lock();
        try {
            entry = entries.remove(key);
            AppLog.info3(TAG, (entry == null ? "No callback entry found for: " : "Removing callback connection for: ") + key, null);
            // Runs even when no entry was found, so registry records matching the key are cleared
            // either way.
            registry.removeCallbacksMatching(key);
        } finally {
            lock.writeLock().unlock();
        }
        if (entry != null) {
            // deactivate takes the entry's monitor, so it blocks until a poll that is connecting
            // right now returns; only then is the connector closed.
            entry.deactivate();
            entry.connection.close();
            // shutdown still lets already-queued tasks run, but they find the entry inactive and
            // return without connecting.
            entry.executor.shutdown();
        }
    }

    /**
     * Clears this cache and shuts down the executors of its entries.
     */
    public void clear() {
        // removeKey() takes the write lock itself and runs teardown of each entry after releasing
        // it, so the keys are copied under the lock and removed after it is released.
        ArrayList<String> keys;
        lock.writeLock().lock();
        try {
            keys = new ArrayList<String>(entries.keySet());
        } finally {
            lock.writeLock().unlock();
        }
        // Each removeKey takes the write lock on its own, so an entry added after the snapshot
        // survives the clear, and a key removed in the meantime only logs that no entry was found.
        for (String key : keys) {
            removeKey(key);
        }
    }

    /**
     * Task queued by invoke onto the entry's executor: run connects through poll and, when a
     * client comes back, passes it to the handler via deliver; failures in either step go through
     * logError and handleError.
     */
    public class CallbackRunnable<N, T extends TServiceClient> implements Runnable {
        public final CallbackData callback;
        public final ServiceConnector.ConnectionCallback<N> handler;
        public final CallbackEntry<N, T> entry;

        public CallbackRunnable(CallbackData callback,
                ServiceConnector.ConnectionCallback<N> handler, CallbackEntry<N, T> entry) {
            this.callback = callback;
            this.handler = handler;
            this.entry = entry;
        }

        /**
         * Returns null when the entry was already deactivated or the connect failed; holding the
         * entry monitor across the connect is what makes deactivate wait for it.
         */
        public final N poll() {
            N connection = null;
            synchronized (entry) {
                if (entry.isActive()) {
                    connection = call(entry.connection);
                }
            }
            return connection;
        }

        @Override
        public void run() {
            // A null connection means there is nothing to deliver; any failure was already logged
            // and handled inside call.
            N connection = poll();
            if (connection != null) {
                deliver(connection);
            }
        }

        /**
         * Synchronizing on the connector keeps connects on one connector from overlapping across
         * threads. On a Thrift TException the error is logged and handled, which may remove this
         * callback from the cache, and the connector is closed before null is returned.
         */
        public final N call(ServiceConnector<N, T> connection) {
            N client = null;
            synchronized (connection) {
                try {
                    client = connection.connectWithRetries(2000);
                } catch (org.apache.thrift.TException e) {
                    logError(e, callback);
                    handleError(e);
                    connection.close();
                }
            }
            return client;
        }

        public final void deliver(N client) {
            try {
                // Holding the client's monitor keeps handler calls on the same client object from
                // overlapping.
                synchronized (client) {
                    handler.onConnected(client);
                }
            } catch (Exception e) {
                // Any exception from the handler is treated like a connect failure, so a handler
                // that throws a matching CodedException or TTransportException also gets the
                // callback removed.
                logError(e, callback);
                handleError(e);
            }
        }

        /**
         * Only two exception classes have any effect. A CodedException of type 1006 or a
         * TTransportException of type NOT_OPEN removes the callback, and for either class the type
         * code goes to handler.onProgress whether or not it removed. Other exceptions are ignored,
         * and a RuntimeException from the removal or the handler is logged instead of escaping
         * into the executor thread.
         */
        public final void handleError(Exception exception) {
            // This error means the callback is no longer valid. We must remove it
            // from this cache so that it's not run in the future.
            try {
                if (exception instanceof CodedException) {
                    CodedException ex = (CodedException) exception;
                    if (ex.getType() == 1006) {
                        // Removing from inside a task works because Java monitors are reentrant:
                        // during a connect this thread already holds the entry monitor that
                        // deactivate needs.
                        CallbackConnectionCache.this.remove(callback);
                    }
                    handler.onProgress(ex.getType());
                } else if (exception instanceof TTransportException) {
                    TTransportException ex = (TTransportException) exception;
                    if (ex.getType() == TTransportException.NOT_OPEN) {
                        CallbackConnectionCache.this.remove(callback);
                    }
                    handler.onProgress(ex.getType());
                }
            } catch (RuntimeException ex) {
                AppLog.error(TAG, "handler.connectFail() throw exception", ex);
            }
        }

        /**
         * Picks the log text by exception class so the type code and message of coded and
         * transport errors appear; any other exception is handed to AppLog as the throwable
         * argument instead.
         */
        public final void logError(Exception exception, CallbackData callback) {
            if (exception instanceof CodedException) {
                CodedException wpexe = (CodedException) exception;
                AppLog.error(
                        TAG,
                        "Exception (WPTException), when attempting to connect to callback:"
                                + AndroidUtils.describe(callback) + ", reason=" + wpexe.getType()
                                + ", message=" + wpexe.getMessage(), null);
            } else if (exception instanceof TTransportException) {
                TTransportException ttexe = (TTransportException) exception;
                AppLog.error(
                        TAG,
                        "Exception (TTransportException), when attempting to connect to callback:"
                                + AndroidUtils.describe(callback) + ", reason=" + ttexe.getType()
                                + ", message=" + ttexe.getMessage(), null);
            } else {
                AppLog.error(TAG, "Failed to connect to callback: " + AndroidUtils.describe(callback),
                        exception);
            }
        }
    }

    /**
     * The unchecked cast is needed because entries stores wildcard types; N and T are whatever the
     * caller names, and the cast is not checked at run time against the types used in add.
     */
    @SuppressWarnings("unchecked")
    public <N, T extends TServiceClient> InvokeResult invoke(CallbackData callback,
            ServiceConnector.ConnectionCallback<N> handler) {
        // Goes through find, so a callback without a valid sid throws IllegalArgumentException
        // here; invoke does not call isValid.
        CallbackEntry<?, ?> entry = find(callback);
        if (entry != null) {
            try {
                entry.executor.execute(new CallbackRunnable<N, T>(callback, handler,
                        (CallbackEntry<N, T>) entry));
                return InvokeResult.SUCCESS;
            } catch (RejectedExecutionException e) {
                AppLog.info3(TAG, "couldn't invoke callback on executor. reason: "
                        + e.getMessage(), null);
                return InvokeResult.REJECTED_EXCEPTION;
            }
        } else {
            AppLog.info3(TAG, "No callback data found when trying to invoke callback: "
                    + AndroidUtils.describe(callback), null);
            return InvokeResult.NO_CALLBACK_DATA;
        }
    }

    /**
     * The registry is built once from the exported interfaces, and add later records callbacks
     * against a class through it.
     */
    public CallbackConnectionCache(Class<?>[] exportInterfaces) {
        this.registry = new CallbackRegistry(exportInterfaces);
    }
    
    private static final String TAG = "CallbackConnectionCache";
}
