/*
 * Coordinates checks of newly found devices. replaceTasks turns a device list into uuid/channel
 * keys and swaps them into the queue that the dispatcher thread from start() consumes. tryAcquire
 * keeps one expiring timestamp per key, so a pair is verified at most once per expiry window, 30 s
 * by default. The dispatcher, its tasks through clearEntry and the owner through expireEntries and
 * removeByChannel share the expirations map, and the methods that change it are synchronized on
 * this instance. start must come before any verification.
 */
package e.e.a.f.verifier;

import app.device.rpc.Device;
import app.discovery.DiscoveryManager;
import app.support.AppLog;
import app.support.TaskExecutor;
import app.util.AndroidUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DeviceFoundVerifier
{
    public DeviceFoundVerifier(DiscoveryManager devicemanager, DeviceLostVerifier deviceLostVerifier)
    {
        // The queue is unbounded, and the dispatcher blocks on take() while it is empty.
        taskQueue = new LinkedBlockingQueue<>();
        expirations = new ConcurrentHashMap<>();
        expiryMs = DEFAULT_EXPIRY_MS;
        deviceManager = devicemanager;
        lostVerifier = deviceLostVerifier;
        executor = new TaskExecutor("DeviceFoundVerifier");
    }

    /**
     * Removes cool-down entries whose timestamps have passed, and also removes entries that
     * isExpired resets because the clock went backwards.
     */
    public synchronized void expireEntries()
    {
        Iterator<Map.Entry<DeviceChannelKey, ExpiringTimestamp>> iterator = expirations.entrySet().iterator();
        for (Map.Entry<DeviceChannelKey, ExpiringTimestamp> entry; iterator.hasNext();)
        {
            entry = iterator.next();
            if (entry.getValue().isExpired())
            {
                iterator.remove();
            }
        }

    }

    public synchronized void start()
    {
        // The executor is initialized before the dispatcher starts, because the dispatcher drops
        // keys while isInitialized is false.
        executor.initialize(6);
        dispatcher = new DeviceFoundTaskDispatcher(this, lostVerifier, executor, deviceManager);
        dispatcher.start();
    }

    public synchronized void stop()
    {
        // Calling stop before start is tolerated, and then only the executor shutdown runs.
        if (dispatcher != null)
        {
            dispatcher.interrupt();
            try
            {
                // Waits at most 5 s, so the dispatcher may still be alive when this returns.
                dispatcher.join(STOP_TIMEOUT_MS);
            }
            catch (InterruptedException interruptedexception)
            {
                AppLog.warn("DeviceFoundVerifier", "Interrupted while waiting for dispatcher to quit", null);
                // Restores the interrupt flag so the caller still sees the interruption.
                Thread.currentThread().interrupt();
            }
        }
        executor.shutdown(MIN_RETRY_MS, STOP_TIMEOUT_MS);
    }

    public synchronized void replaceTasks(List<Device> list)
    {
        // A null list leaves the queue as it is, while an empty list clears it.
        if (list == null)
        {
            return;
        }
        Set<DeviceChannelKey> set = buildTaskKeys(list);
        // The dispatcher's take() does not synchronize on this object, so it can remove keys
        // between the clear and the addAll.
        taskQueue.clear();
        taskQueue.addAll(set);
    }

    // A new key is accepted once; a known key only again after its timestamp expired
    public synchronized boolean tryAcquire(DeviceChannelKey devicechannelkey)
    {
        ExpiringTimestamp expiringtimestamp = expirations.get(devicechannelkey);
        if (expiringtimestamp == null)
        {
            expirations.put(devicechannelkey, new ExpiringTimestamp(expiryMs));
            return true;
        }
        // With expiryMs 30000, a key accepted at t=0 is refused until t=30001, and is then
        // accepted again with a new timestamp.
        if (expiringtimestamp.isExpired())
        {
            expirations.put(devicechannelkey, new ExpiringTimestamp(expiryMs));
            return true;
        }
        return false;
    }

    /**
     * Lets a pair that failed verification pass tryAcquire again at once. Building the key throws
     * IllegalArgumentException for a null or empty uuid or channel.
     */
    public synchronized void clearEntry(String uuid, String channel)
    {
        expirations.remove(new DeviceChannelKey(uuid, channel));
    }

    /**
     * Drops every queued key and every cool-down entry for the channel, and a null channel throws
     * NullPointerException.
     */
    public synchronized void removeByChannel(String channel)
    {
        Iterator<DeviceChannelKey> iterator = taskQueue.iterator();
        while (iterator.hasNext())
        {
            if (channel.equals(iterator.next().channel))
            {
                iterator.remove();
            }
        }
        Iterator<Map.Entry<DeviceChannelKey, ExpiringTimestamp>> entryIterator = expirations.entrySet().iterator();
        while (entryIterator.hasNext())
        {
            if (channel.equals(entryIterator.next().getKey().channel))
            {
                entryIterator.remove();
            }
        }
    }

    /**
     * Skips devices that AndroidUtils excludes, devices without routes, and the "wfd" route.
     * Duplicates collapse in the set, so a device with routes "inet" and "wfd" gives the single
     * key (uuid, "inet").
     */
    public final Set<DeviceChannelKey> buildTaskKeys(List<Device> list)
    {
        HashSet<DeviceChannelKey> hashset = new HashSet<>();
        for (Device device : list)
        {
            if (!AndroidUtils.isExcludedFromVerification(device) && device.getRoutesSize() != 0)
            {
                for (String channel : device.routes.keySet())
                {
                    if (!"wfd".equals(channel))
                    {
                        hashset.add(new DeviceChannelKey(device.uuid, channel));
                    }
                }
            }
        }
        return hashset;
    }

    public static final long DEFAULT_EXPIRY_MS;
    public Thread dispatcher;
    public final DiscoveryManager deviceManager;
    public final TaskExecutor executor;
    public final long expiryMs;
    public final Map<DeviceChannelKey, ExpiringTimestamp> expirations;
    public static final long MIN_RETRY_MS;
    public final DeviceLostVerifier lostVerifier;
    public final BlockingQueue<DeviceChannelKey> taskQueue;
    public static final long STOP_TIMEOUT_MS;

    /**
     * Sets a 5 s limit for stopping, 2 s as the first shutdown argument and a 30 s default
     * cool-down.
     */
    static 
    {
        STOP_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5L);
        MIN_RETRY_MS = TimeUnit.SECONDS.toMillis(2L);
        DEFAULT_EXPIRY_MS = TimeUnit.SECONDS.toMillis(30L);
    }
}
