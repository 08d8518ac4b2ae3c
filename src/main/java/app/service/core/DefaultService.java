/*
 * Base class for services that own a service description, a callback registry and an executor. The
 * string constructor looks up the local device's description by service id. If the lookup throws
 * or finds nothing, it falls back to a bare description that holds only the id. Both constructors
 * then build the registry from getCallbackInterfaces. updateDescription replaces the stored
 * description with whatever the builder registers, and shutdownExecutor stops the executor in a
 * way that depends on its concrete type.
 */
package app.service.core;

import app.device.rpc.DescriptionBuilder;
import app.device.rpc.DescriptionFilter;
import app.device.rpc.Device;
import app.device.rpc.ServiceDescription;

import app.support.AppLog;
import app.support.TaskExecutor;

import app.util.AndroidUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public abstract class DefaultService extends ServiceDefaults implements DescriptionUpdater {
    /**
     * Volatile so that an executor set on one thread is seen by shutdownExecutor and
     * ExecutorAdapter on another thread; it may be null.
     */
    public volatile Executor executor;
    @Deprecated
    public volatile LegacyExecutor legacyExecutor;
    public ServiceDescription description;
    public CallbackRegistry callbackRegistry;

    public DefaultService(String sid) {
        // A null or empty id skips the lookup entirely and leaves description null.
        if (!AndroidUtils.isEmpty(sid)) {
            try {
                Device device = AndroidUtils.getLocalDevice(false);
                DescriptionFilter filter = new DescriptionFilter();
                filter.sid = sid;
                filter.device = device;
                description = AndroidUtils.quickDescriptionLookup(filter);
            } catch (Exception e) {
                AppLog.warn("DefaultService", "Attempted quickDescriptionLookup before core ready.", e);
            }
            if (description == null) {
                AppLog.error("DefaultService", "Failed to create Description during DefaultService creation for service " + sid, null);
                description = new ServiceDescription();
                description.sid = sid;
            }
        }
        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initialisers and must not depend on them.
        Class<?>[] callbackInterfaces = getCallbackInterfaces();
        callbackRegistry = new CallbackRegistry(callbackInterfaces);
    }

    /**
     * Returns null by default, which gives a registry with no supported interfaces.
     */
    public Class<?>[] getCallbackInterfaces() {
        return null;
    }

    @Override
    public void updateDescription(DescriptionBuilder builder, List<String> list) throws org.apache.thrift.TException {
        description = builder.registerService(description, list);
    }

    @Override
    public final ServiceDescription getDescription() {
        return description;
    }

    public final void shutdownExecutor() {
        // Does nothing for a null executor or for any type not checked below.
        if (executor != null) {
            if (executor instanceof ExecutorService) {
                ((ExecutorService) executor).shutdown();
            } else if (executor instanceof ExecutorWrapper) {
                ((ExecutorWrapper) executor).delegate.shutdown();
            } else if (executor instanceof TaskExecutor) {
                ((TaskExecutor) executor).shutdown(2000L, 5000L);
            }
        }
    }

    @Deprecated
    public interface LegacyExecutor {
        void execute(Runnable task) throws org.apache.thrift.transport.TTransportException;

        void shutdown();
    }

    @Deprecated
    public static class ExecutorWrapper implements Executor {
        public LegacyExecutor delegate;

        public ExecutorWrapper(LegacyExecutor delegate) {
            this.delegate = delegate;
        }

        @Override
        public void execute(Runnable task) {
            // Wraps the checked transport exception in an unchecked one, because Executor.execute
            // cannot declare it.
            try {
                delegate.execute(task);
            } catch (org.apache.thrift.transport.TTransportException e) {
                throw new RuntimeException("Cannot run service", e);
            }
        }
    }

    public DefaultService(ServiceDescription description) {
        this.description = description;
        Class<?>[] callbackInterfaces = getCallbackInterfaces();
        callbackRegistry = new CallbackRegistry(callbackInterfaces);
    }
}
