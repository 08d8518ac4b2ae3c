package e.e.a.i.hashstore.connectivity;

import app.device.info.DeviceUtil;

import java.util.concurrent.Callable;

/**
 * Polls the local IP address once a second and runs the task once the check passes.
 */
public class NetworkWaitTask implements Callable<Object> {
    public Runnable runnable;

    public NetworkWaitTask(Runnable r) {
        runnable = r;
    }

    @Override
    public Object call() throws InterruptedException {
        // Sleeps one second per passing check, with no upper limit. An interrupt ends the wait
        // with InterruptedException, and the runnable is never run.
        while (org.apache.commons.lang3.StringUtils.isEmpty(DeviceUtil.getLocalIpAddress())) {
            Thread.sleep(1000);
        }
        runnable.run();
        return null;
    }
}
