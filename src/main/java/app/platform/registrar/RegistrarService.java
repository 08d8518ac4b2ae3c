package app.platform.registrar;

import app.device.ChannelManager;
import app.device.rpc.DescriptionBuilder;
import app.device.rpc.ServiceDescription;
import app.discovery.RefreshTask;
import app.service.core.Service2.AccessResult;
import app.service.core.DefaultService;
import app.support.AppLog;
import app.support.ThreadUtils;
import app.util.AndroidUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * RegistrarService is the abstract base of the system services
 * that are grouped into one server.
 **/
public abstract class RegistrarService extends DefaultService {
    /**
     * 10 seconds, which is 10000 ms.
     */
    public static final int connectionTimeoutMs = (int) TimeUnit.SECONDS.toMillis(10);

    public RegistrarService() {
        // buildDescription runs inside this constructor, before subclass field initializers run,
        // so it must not depend on them.
        super((ServiceDescription) null);
        description = buildDescription();
    }

    public abstract ServiceDescription buildDescription();

    /**
     * Allows access over the cache channel,
     * otherwise default check will be carried out
     *
     * @param c the channel
     * @return The result of the access check
     */
    @Override
    public AccessResult checkAccess(ChannelManager c) {
        // The "cache" channel is always allowed. Every other channel falls back to the default
        // check.
        if (c.getName().equals("cache")) {
            return AccessResult.ALLOW;
        }
        return AccessResult.DEFAULT;
    }

    /**
     * Time out connection in ms
     */
    @Override
    public int getConnectionTimeout() {
        return connectionTimeoutMs;
    }

    /**
     * This is to update the system service description to discovery module
     */
    @Override
    public void updateDescription(DescriptionBuilder builder, List<String> roles) {
        app.discovery.RegistrarService registrar = PlatformCoreManager.getInstance().getRegistrar();
        ServiceDescription description = this.description;
        // If the service is already registered, a refresh is queued on the main thread and
        // registration still goes ahead.
        if (registrar.systemServices.containsKey(description.sid)) {
            AppLog.error("RegistrarService", "The code should never reach here, please file a bug", null);
            ThreadUtils.runOnMainThread("RegistrarService_reAnnounce", new RefreshTask(registrar, false));
        }
        registrar.deviceRegistry.addService(description, AndroidUtils.getLocalDevice(false));
        registrar.systemServices.put(description.sid, description);
        registrar.storeRecord(roles, description, AndroidUtils.getCurrentAppId());
    }

}
