/*
 * Runs the local platform on Android. start opens the known-device database, creates a fresh
 * handler thread with network and time-change receivers on it, loads the startup configuration's
 * services into the registrar, and reopens the hash services database on the main thread; stop
 * undoes these steps. describe returns a Device built from the local description after refreshing
 * its routes from the running external channels. platformComponents, startupConfig and
 * hashServicesProvider must be set before start runs.
 */
package app.platform;

import e.e.a.h.network.NetworkMonitor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.core.android.listener.TimeChangeListener;
import com.amazon.whisperlink.platform.GenericAndroidNetworkStateChangeListener;
import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;

import app.device.DeviceManager;
import app.device.ManagedService;
import app.device.TransportManager;
import app.device.rpc.ChannelInfo;
import app.device.rpc.Device;
import app.device.rpc.ServiceDescription;
import app.device.rpc.Visibility;
import app.discovery.DescribedDiscoverable;
import app.discovery.Discoverable;
import app.discovery.RefreshTask;
import app.discovery.RegistrarService;
import e.e.a.i.hashstore.HashServicesHelper;
import app.platform.registrar.ServiceProviderInfo;
import e.e.a.h.network.DeviceInfo;
import e.e.a.h.network.StringFilter;
import app.platform.registrar.PlatformCoreManager;
import app.platform.registrar.ServiceHost;
import app.support.AppLog;
import app.support.ThreadUtils;
import app.util.AndroidUtils;
import app.calbedor.config.KnownDeviceDatabase;
import app.calbedor.config.WhisperlinkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GenericAndroidPlatform implements PlatformInstance<HostContext>, ServiceProviderInfo {
    public Context context;
    public DeviceInfo deviceInfo;
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * Database helper opened on start and closed on stop, both on the main thread; getDescriptor
     * also returns it.
     */
    public HashServicesHelper hashServicesProvider;
    /**
     * Local device record; its monitor serializes route refreshes and the copy made in describe.
     */
    public Device localDescription;
    public NetworkMonitor networkMonitor;
    public NetworkStateChangeListener networkStateListener;
    public Map<Class<? extends PlatformComponent>, PlatformComponent> platformComponents;
    public TimeChangeListener timeChangeListener;
    /**
     * Must be set before start, which reads both service lists from it without a null check.
     */
    public WhisperlinkConfig startupConfig = null;

    /**
     * useCache is not read; routes are refreshed on every call before the returned Device is built
     * from the local description.
     */
    public Device describe(boolean useCache) {
        Device deviceClone;
        synchronized (this.localDescription) {
            refreshRoutes();
            deviceClone = new Device(this.localDescription);
        }
        return deviceClone;
    }

    public void start() {
        AppLog.debug("GenericAndroidPlatform", "Starting.", null);
        ServiceHost serviceHost = (ServiceHost) this.platformComponents.get(ServiceHost.class);
        // The database is opened only when it is not already open, so a second start does not
        // reopen it.
        if (!((KnownDeviceDatabase) serviceHost.getInfo()).isDatabaseOpen()) {
            ((KnownDeviceDatabase) serviceHost.getInfo()).openDatabase();
        }
        if (this.context != null) {
            // A leftover handler thread means start ran earlier without stop; its receivers are
            // unregistered and the thread shut down before new ones are made.
            if (this.handlerThread != null) {
                unregisterReceiverSafely(this.context, this.networkStateListener);
                this.networkStateListener = null;
                unregisterReceiverSafely(this.context, this.timeChangeListener);
                this.timeChangeListener = null;
                this.handlerThread.quit();
                this.handlerThread.interrupt();
                this.handlerThread = null;
            }
            // Both receivers are registered with this handler, so their broadcasts are delivered
            // on this thread rather than the main thread.
            this.handlerThread = new HandlerThread("GenericAndroidPlatform");
            this.handlerThread.start();
            final Handler handler = new Handler(this.handlerThread.getLooper());
            this.handler = handler;
            AppLog.debug("GenericAndroidPlatform", "Seting up network state change listener, listner=" + this.networkStateListener, null);
            // A registration failure clears the field and aborts start with a RuntimeException.
            if (this.networkStateListener == null) {
                this.networkStateListener = new GenericAndroidNetworkStateChangeListener(this.context, handler, this);
                try {
                    AppLog.info("GenericAndroidPlatform", "Registering network state change listener, listener=" + this.networkStateListener, null);
                    this.context.registerReceiver(this.networkStateListener, this.networkStateListener.getIntentFilter(), null, handler);
                } catch (Exception e) {
                    this.networkStateListener = null;
                    throw new RuntimeException("Starting NetworkStateChangeListener failed", e);
                }
            }
            if (this.timeChangeListener == null) {
                this.timeChangeListener = new TimeChangeListener();
                try {
                    Context receiverContext = this.context;
                    TimeChangeListener listener = this.timeChangeListener;
                    // Covers both clock changes and time zone changes.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.TIME_SET");
                    filter.addAction("android.intent.action.TIMEZONE_CHANGED");
                    receiverContext.registerReceiver(listener, filter, null, handler);
                } catch (Exception e) {
                    this.timeChangeListener = null;
                    throw new RuntimeException("Starting timeChangeListener failed");
                }
            }
        }
        // Each non-null info object is stored in the registrar by id, then each startable service
        // is checked and added.
        RegistrarService registrar = PlatformCoreManager.peekInstance().getRegistrar();
        List<DescribedDiscoverable> servicesToStart = this.startupConfig.serviceList;
        List<Discoverable> infoList = this.startupConfig.serviceInfoList;
        for (Discoverable info : infoList) {
            if (info != null) {
                registrar.localServices.put(info.getId(), info);
            }
        }
        List<ServiceDescription> addedDescriptions = new ArrayList<>();
        for (DescribedDiscoverable service : servicesToStart) {
            boolean serviceOk = true;
            ServiceDescription description = service.getDescription();
            String serviceId = description.sid;
            // Services whose access level carries this flag need their name approved by the
            // StringFilter interface; if no filter is registered, they are rejected.
            if (AndroidUtils.hasFlag(service.getDescription().accessLevel, Visibility.AMAZON)) {
                String serviceSignature = service.getName();
                StringFilter stringFilter = PlatformCoreManager.peekInstance().getInterface(StringFilter.class);
                serviceOk = stringFilter != null ? stringFilter.isAllowed(serviceSignature) : false;
            }
            if (!serviceOk) {
                AppLog.warn("RegistrarService", String.format("Ignoring invalid service %s from package %s", new Object[]{serviceId, service.getName()}), null);
            } else {
                RegistrarService.ServiceRecord old = registrar.serviceRecords.get(serviceId);
                // A service is added when its id is unknown or its description changed; a
                // re-install with an equal description is only logged.
                if (old == null || !old.description.equals(description)) {
                    AppLog.info("RegistrarService", String.format("Adding startable service %s from package %s", new Object[]{serviceId, service.getName()}), null);
                    registrar.externalServices.put(serviceId, service);
                    registrar.deviceRegistry.addService(description, AndroidUtils.getLocalDevice(false));
                    addedDescriptions.add(description);
                } else {
                    AppLog.debug("RegistrarService", "Re-installing with no change, ignore, sid=" + serviceId, null);
                }
            }
        }
        AppLog.debug("RegistrarService", "services added for announcement=" + addedDescriptions.size(), null);
        // Re-announcement is queued on the main thread only when something was added and the
        // service store reports the change applied.
        if (!addedDescriptions.isEmpty()) {
            if (registrar.serviceStore.apply(addedDescriptions)) {
                ThreadUtils.runOnMainThread("RegistrarService_reAnnounce", new RefreshTask(registrar, false));
            }
        }
        // Any open handle is closed first, so the database is obtained again on each start; a
        // failure is only logged.
        ThreadUtils.runOnMainThread("GenericAndroidPlatform_hashStart", new Runnable() {
            @Override
            public void run() {
                HashServicesHelper helper = GenericAndroidPlatform.this.hashServicesProvider;
                try {
                    if (helper.database != null) {
                        helper.close();
                    }
                    helper.database = helper.getWritableDatabase();
                } catch (Exception e) {
                    AppLog.error("AndroidHashServicesProvider", "Failed to get the database", e);
                }
            }
        });
        AppLog.debug("GenericAndroidPlatform", "Started.", null);
    }

    /**
     * Reverses start: it closes the device database, unregisters both receivers, quits and
     * interrupts the handler thread, then closes the hash database on the main thread.
     */
    public void stop() {
        ((KnownDeviceDatabase) ((ServiceHost) this.platformComponents.get(ServiceHost.class)).getInfo()).closeDatabase();
        AppLog.debug("GenericAndroidPlatform", "Stopping.", null);
        if (this.context != null) {
            AppLog.info("GenericAndroidPlatform", "Tearing down network state change listener, listner=" + this.networkStateListener, null);
            if (this.networkStateListener != null) {
                unregisterReceiverSafely(this.context, this.networkStateListener);
                this.networkStateListener = null;
            }
            AppLog.info("GenericAndroidPlatform", "Tearing down time change listener", null);
            if (this.timeChangeListener != null) {
                unregisterReceiverSafely(this.context, this.timeChangeListener);
                this.timeChangeListener = null;
            }
            if (this.handlerThread != null) {
                this.handlerThread.quit();
                this.handlerThread.interrupt();
                this.handlerThread = null;
            }
        }
        ThreadUtils.runOnMainThread("GenericAndroidPlatform_hashStop", new Runnable() {
            @Override
            public void run() {
                HashServicesHelper helper = GenericAndroidPlatform.this.hashServicesProvider;
                helper.close();
                helper.database = null;
            }
        });
        AppLog.debug("GenericAndroidPlatform", "Stopped.", null);
    }

    /** The hash services database (the platform's ServiceProviderInfo component). */
    @Override
    public PlatformHandle getDescriptor() {
        return this.hashServicesProvider;
    }

    /**
     * Stores the route of each running external channel under that channel's name; routes of
     * channels that are not running are left as they are. If no channel is available, it logs and
     * returns without touching any route.
     */
    public void refreshRoutes() {
        ArrayList<ManagedService> channels = TransportManager.Holder.INSTANCE.filterAvailable(PlatformManager.peekInstance().getChannels());
        DeviceManager[] acts = null;
        if (channels != null) {
            acts = new DeviceManager[channels.size()];
            channels.toArray(acts);
        }
        if (acts == null || acts.length == 0) {
            AppLog.error("GenericAndroidPlatform", "No external channel is available", null);
            return;
        }
        for (DeviceManager act : acts) {
            if (act.isRunning()) {
                try {
                    ChannelInfo channel = act.getDevice();
                    if (channel != null) {
                        this.localDescription.putToRoutes(act.getName(), channel);
                    }
                } catch (RuntimeException e) {
                    AppLog.warn("GenericAndroidPlatform", "Couldn't add route for channel: " + act.getName() + ". Reason :" + e.getMessage(), null);
                }
            }
        }
    }

    /**
     * Returns true only when the receiver was unregistered; null input, or an exception such as
     * the one thrown for a receiver that was never registered, gives false without throwing.
     */
    public final boolean unregisterReceiverSafely(Context applicationContext, BroadcastReceiver listener) {
        if (applicationContext != null && listener != null) {
            try {
                applicationContext.unregisterReceiver(listener);
                return true;
            } catch (Exception e) {
                AppLog.warn("GenericAndroidPlatform", "Could not deregister receiver", e);
                return false;
            }
        } else {
            AppLog.debug("GenericAndroidPlatform", "Fail to deregister receiver due to invalid input, context=" + applicationContext + ", receiver=" + listener, null);
            return false;
        }
    }
}
