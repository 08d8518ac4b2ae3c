/*
 * A worker thread that drains DeviceFoundVerifier's queue of uuid/channel keys and looks each
 * device up among visible devices. It submits a DeviceFoundTask to the shared executor only when
 * the device exists, tryAcquire accepts the key and the executor is initialized. Each task probes
 * the device over its channel. On failure it clears the key's cool-down, hands the pair to
 * DeviceLostVerifier for delayed rechecks and reports the device lost to the channel's explorers.
 * The loop ends on interruption.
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

public class DeviceFoundTaskDispatcher extends Thread
{

    public DeviceFoundTaskDispatcher(DeviceFoundVerifier deviceFoundVerifier, DeviceLostVerifier deviceLostVerifier, TaskExecutor taskExecutor, DiscoveryManager devicemanager)
    {
        super(ThreadUtils.threadGroup, "DeviceFoundTaskDispatcher");
        foundVerifier = deviceFoundVerifier;
        lostVerifier = deviceLostVerifier;
        executor = taskExecutor;
        deviceManager = devicemanager;
    }

    @Override
    public void run()
    {
        do
        {
            // The flag is checked before blocking, and an interrupt during take() instead arrives
            // as the exception below.
            if (Thread.currentThread().isInterrupted())
            {
                break;
            }
            DeviceChannelKey devicechannelkey;
            try
            {
                devicechannelkey = foundVerifier.taskQueue.take();
            }
            catch (InterruptedException interruptedexception)
            {
                AppLog.debug("DeviceFoundVerifier", "Interrupted while waiting for next task", null);
                // A null key is the exit signal here, since a BlockingQueue never holds null
                // elements.
                devicechannelkey = null;
            }
            if (devicechannelkey == null)
            {
                break;
            }
            String uuid = devicechannelkey.uuid;
            Device device = null;
            try
            {
                device = deviceManager.store.getDeviceIfVisible(uuid, true);
            }
            catch (RuntimeException lookupexception)
            {
                // A failed lookup is only logged, and the key is then dropped without verification
                // because device stays null.
                StringFormatter.logConcat("Can't get device with uuid, uuid=", uuid, "DeviceFoundTaskDispatcher", null);
            }
            // tryAcquire runs only for a visible device and stores its cool-down before the
            // executor check, so a key accepted here is not tried again within expiryMs even if no
            // task is submitted.
            if (device != null && foundVerifier.tryAcquire(devicechannelkey) && executor.isInitialized())
            {
                DeviceFoundTask devicefoundtask = new DeviceFoundTask(device, devicechannelkey.channel);
                executor.submitTask(devicefoundtask);
            }
        } while (true);
    }

    public final DeviceFoundVerifier foundVerifier;
    public final DeviceLostVerifier lostVerifier;
    public final TaskExecutor executor;
    public final DiscoveryManager deviceManager;

    /**
     * Runs on an executor thread, so it may overlap with other tasks that touch the same
     * verifiers.
     */
    public class DeviceFoundTask extends TaskExecutor.Task
    {
        public final Device device;
        public final String channel;

        @Override
        public void invokeRunnable()
        {
            int timeoutMs;
            // The cloud channel gets a 20000 ms probe timeout and every other channel gets 15000
            // ms.
            if ("cloud".equals(channel))
            {
                timeoutMs = 20000;
            } else
            {
                timeoutMs = 15000;
            }
            boolean success = AndroidUtils.verifyDevice(device, channel, timeoutMs);
            StringBuilder stringbuilder = StringFormatter.newBuilder("device=");
            stringbuilder.append(AndroidUtils.describe(device));
            stringbuilder.append(", channel=");
            stringbuilder.append(channel);
            stringbuilder.append(", success=");
            stringbuilder.append(success);
            AppLog.debug("DeviceFoundTaskDispatcher", stringbuilder.toString(), null);
            String uuid = device.uuid;
            // On success the cool-down entry stays, so the same pair is skipped until its
            // timestamp expires.
            if (success)
            {
                return;
            } else
            {
                // Verification failed: forget the entry, schedule a loss check and report the device as lost
                foundVerifier.clearEntry(uuid, channel);
                lostVerifier.addTask(uuid, channel);
                // The returned set is treated as a HashSet of Explorer, and each explorer for this
                // channel receives the lost callback.
                for (Explorer explorer : (HashSet<Explorer>) (HashSet) deviceManager.getExplorersOfType(channel))
                {
                    deviceManager.onDeviceLost(explorer, device);
                }
                return;
            }
        }

        public DeviceFoundTask(Device device1, String channelName)
        {
            super();
            device = device1;
            channel = channelName;
        }
    }

}
