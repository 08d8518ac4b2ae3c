/*
 * Holds delayed rechecks for devices reported lost, keyed by uuid and channel, in a DelayQueue
 * that the DeviceLostTaskDispatcher thread from start() consumes. addTask replaces any entry for a
 * pair with a fresh one due after the one-minute initial interval. scheduleRetry puts a failed
 * check back with a doubled factor. removeTask, removeByChannel and clearTasks drop entries. The
 * queue-touching methods here are synchronized on this instance, while the dispatcher's take()
 * relies on DelayQueue's own locking.
 */
package e.e.a.f.verifier;

import app.discovery.DiscoveryManager;
import app.support.AppLog;
import app.support.TaskExecutor;

import java.util.Iterator;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

public class DeviceLostVerifier
{
    public DeviceLostVerifier(DiscoveryManager devicemanager)
    {
        deviceManager = devicemanager;
        initialDelayMs = INITIAL_DELAY_MS;
        pendingTasks = new DelayQueue<>();
        executor = new TaskExecutor("DeviceLostVerifier");
    }

    // Re-queues the task with a doubled delay factor until the factor would exceed 4
    public synchronized void scheduleRetry(DelayedDeviceLost delayeddevicelost)
    {
        int multiplier = delayeddevicelost.multiplier * 2;
        boolean alreadyPending = false;
        DelayedDeviceLost retry;
        // Factor 1 becomes 2 and 2 becomes 4, while 4 would become 8 and ends the chain, so a pair
        // gets at most three checks after addTask.
        if (multiplier <= 4)
        {
            retry = new DelayedDeviceLost(delayeddevicelost.intervalMs, multiplier, delayeddevicelost.uuid, delayeddevicelost.channel);
        } else
        {
            retry = null;
        }
        if (retry != null)
        {
            String uuid = retry.uuid;
            String channel = retry.channel;
            // Iteration sees entries whether or not they are due, so a fresh entry queued by
            // addTask during the check is kept and this retry is dropped.
            for (DelayedDeviceLost pending : pendingTasks)
            {
                if (pending.matches(uuid, channel))
                {
                    alreadyPending = true;
                    break;
                }
            }
            if (!alreadyPending)
            {
                pendingTasks.add(retry);
            }
            return;
        }
    }

    public synchronized void start()
    {
        executor.initialize(1);
        dispatcher = new DeviceLostTaskDispatcher(this, deviceManager, executor);
        dispatcher.start();
    }

    public synchronized void stop()
    {
        if (dispatcher != null)
        {
            dispatcher.interrupt();
            try
            {
                dispatcher.join(STOP_TIMEOUT_MS);
            }
            catch (InterruptedException interruptedexception)
            {
                AppLog.warn("DeviceLostVerifier", "Interrupted while waiting for dispatcher to quit", null);
                Thread.currentThread().interrupt();
            }
        }
        executor.shutdown(MIN_RETRY_MS, STOP_TIMEOUT_MS);
    }

    public synchronized void removeTask(String uuid, String channel)
    {
        Iterator<DelayedDeviceLost> iterator = pendingTasks.iterator();
        while (iterator.hasNext())
        {
            if (iterator.next().matches(uuid, channel))
            {
                iterator.remove();
            }
        }
    }

    public synchronized void addTask(String uuid, String channel)
    {
        // Removing first keeps at most one pending entry per pair and restarts its timer from now.
        removeTask(uuid, channel);
        // Pairs on the cloud channel are never scheduled for rechecks, though any earlier entry
        // for them is still removed.
        if (!"cloud".equals(channel))
        {
            pendingTasks.add(new DelayedDeviceLost(initialDelayMs, 1, uuid, channel));
        }
    }

    public synchronized void clearTasks()
    {
        pendingTasks.clear();
    }

    /**
     * A null channel throws NullPointerException.
     */
    public synchronized void removeByChannel(String channel)
    {
        Iterator<DelayedDeviceLost> iterator = pendingTasks.iterator();
        while (iterator.hasNext())
        {
            if (channel.equals(iterator.next().channel))
            {
                iterator.remove();
            }
        }
    }

    public static final long MIN_RETRY_MS;
    public static final long STOP_TIMEOUT_MS;
    public static final long INITIAL_DELAY_MS;
    public DeviceLostTaskDispatcher dispatcher;
    public final DiscoveryManager deviceManager;
    public final long initialDelayMs;
    public final DelayQueue<DelayedDeviceLost> pendingTasks;
    public final TaskExecutor executor;

    /**
     * Sets 2 s as the first shutdown argument, a 5 s limit for stopping and a one-minute initial
     * recheck interval.
     */
    static 
    {
        MIN_RETRY_MS = TimeUnit.SECONDS.toMillis(2L);
        STOP_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5L);
        INITIAL_DELAY_MS = TimeUnit.MINUTES.toMillis(1L);
    }
}
