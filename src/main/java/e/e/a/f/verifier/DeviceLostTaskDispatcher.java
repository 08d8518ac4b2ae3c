/*
 * A worker thread that takes due entries from DeviceLostVerifier's delay queue and submits one
 * DeviceLostTask per entry to the executor. Each task reads the device from the store again. If
 * the device or its route on the channel is gone, the queued checks for that pair are dropped.
 * Otherwise the task probes with a 30 s timeout. Success reports the device found to the channel's
 * explorers, and failure asks the verifier to reschedule with a longer delay.
 */
package e.e.a.f.verifier;

import app.device.rpc.Device;
import app.discovery.DiscoveryManager;
import app.discovery.Explorer;
import app.support.AppLog;
import app.support.TaskExecutor;
import app.support.ThreadUtils;
import util.text.StringFormatter;
import app.util.AndroidUtils;

import java.util.HashSet;

public class DeviceLostTaskDispatcher extends Thread
{

    public DeviceLostTaskDispatcher(DeviceLostVerifier devicelostverifier, DiscoveryManager discoverymanager, TaskExecutor taskexecutor)
    {
        super(ThreadUtils.threadGroup, "DeviceLostTaskDispatcher");
        lostVerifier = devicelostverifier;
        deviceManager = discoverymanager;
        executor = taskexecutor;
    }

    @Override
    public void run()
    {
        do
        {
            if (Thread.currentThread().isInterrupted())
            {
                break;
            }
            DelayedDeviceLost delayeddevicelost = null;
            try
            {
                // take() blocks until the earliest entry's getDelay reaches zero or below.
                delayeddevicelost = lostVerifier.pendingTasks.take();
            }
            catch (InterruptedException interruptedexception)
            {
                // The entry stays null, which ends the loop below.
                AppLog.debug("DeviceLostVerifier", "Interrupted while waiting for next task", null);
            }
            if (delayeddevicelost == null)
            {
                break;
            }
            // Entries taken while the executor is not initialized are discarded and not queued
            // again.
            if (executor.isInitialized())
            {
                DeviceLostTask devicelosttask = new DeviceLostTask(delayeddevicelost);
                executor.submitTask(devicelosttask);
            }
        } while (true);
    }

    public final DeviceLostVerifier lostVerifier;
    public final DiscoveryManager deviceManager;
    public final TaskExecutor executor;

    public class DeviceLostTask extends TaskExecutor.Task
    {

        @Override
        public void invokeRunnable()
        {
            String uuid = task.uuid;
            String channel = task.channel;
            // This uses getDevice rather than the visible-only lookup of the found path, so a
            // stored device that is not visible is still probed.
            Device device = lostVerifier.deviceManager.store.getDevice(uuid);
            // A device that no longer routes over this channel counts as gone for this pair.
            if (device == null || device.getRoutesSize() == 0 || !device.routes.containsKey(channel))
            {
                device = null;
            }
            // Device or channel already gone: nothing left to verify
            if (device == null)
            {
                // Drops any other queued entries for the same pair as well.
                lostVerifier.removeTask(uuid, channel);
                return;
            }
            boolean success = AndroidUtils.verifyDevice(device, channel, 30000);
            StringBuilder stringbuilder = StringFormatter.newBuilder("device=");
            stringbuilder.append(AndroidUtils.describe(device));
            stringbuilder.append(", channel=");
            stringbuilder.append(channel);
            stringbuilder.append(", success=");
            stringbuilder.append(success);
            AppLog.debug("DeviceLostTaskDispatcher", stringbuilder.toString(), null);
            if (success)
            {
                // A successful check schedules nothing further, so the pair leaves the rechecks
                // here.
                for (Explorer explorer : (HashSet<Explorer>) (HashSet) deviceManager.getExplorersOfType(channel))
                {
                    deviceManager.onDeviceFound(explorer, device);
                }
            } else
            {
                // With the one-minute initial interval, a pair added by addTask is checked about
                // 60 s later. After a failure it is checked again about 120 s later, and after
                // another failure about 240 s later, and then it is no longer retried.
                lostVerifier.scheduleRetry(task);
            }
        }

        public final DelayedDeviceLost task;

        public DeviceLostTask(DelayedDeviceLost delayeddevicelost)
        {
            super();
            task = delayeddevicelost;
        }
    }

}
