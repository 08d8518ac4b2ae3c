/*
 * Adapts an MdnsManager to the Explorer interface by turning each lifecycle call (setActive, stop,
 * pause, start, device updates, network events) into a named task handed to
 * ThreadUtils.runInBackground, all against one lazily created manager. setSessionInfo stores the
 * change listener and description builder and then starts the manager. So it must run before
 * startManager can pass them on, and before reset can cast the listener. The enabled flag, taken
 * from the platform at construction, decides whether startManager queues a start and whether
 * setEnabled(false) queues a stop.
 */
package app.discovery.mdns;

import app.discovery.RemoteServicesFoundArgs;
import android.content.Context;
import app.device.rpc.DescriptionBuilder;
import app.device.rpc.Device;
import app.device.rpc.ServiceDescription;
import app.discovery.ChangeListener;
import app.discovery.DiscoverableStartCallback;
import app.discovery.DiscoveryManager;
import app.discovery.Explorer;
import app.discovery.RegistrarService;

import app.platform.PlatformManager;
import app.support.AppLog;
import app.support.NetworkPrefs;
import app.support.ThreadUtils;
import util.text.StringFormatter;
import app.util.AndroidUtils;

/**
 * The jMDNS Explorer
 */
public class JmdnsExplorer implements Explorer {
    /**
     * Set by setSessionInfo; reset casts it to DiscoveryManager to reach its registrar.
     */
    public volatile ChangeListener deviceContext;
    public volatile DescriptionBuilder resultStore;

    /**
     * Created on the first getManager call and shared by every task this class queues.
     */
    public MdnsManager manager;
    public volatile boolean enabled = true;
    public final Context appContext;

    public JmdnsExplorer(Context appContext){
        this.appContext = appContext;
        // Overrides the field's default of true: the explorer starts enabled only if the platform
        // factory reports it is running.
        enabled = PlatformManager.peekInstance().platformFactory.isRunning();
    }

    @Override
    public String getId() {
        return "mdns";
    }

    @Override
    public String getType() {
        return "inet";
    }

    @Override
    public void setSessionInfo(ChangeListener deviceContext, DescriptionBuilder builder, RemoteServicesFoundArgs sd) {
        this.deviceContext = deviceContext;
        this.resultStore = builder;
        // Runs after both assignments so StartTask receives the listener and builder just stored
        // rather than earlier or null values.
        startManager();
    }

    @Override
    public void setActive(boolean askUserIfNeeded) {
        // askUserIfNeeded is not used; activation only queues a search on the shared manager.
        ThreadUtils.runInBackground("JmdnsManager_srch", new SearchTask(getManager()));
    }

    @Override
    public void stop(){
        ThreadUtils.runInBackground("JmdnsManager_stopSrch", new StopSearchTask(getManager()));
    }

    @Override
    public void pause(){
        // Pausing clears the manager's cache instead of stopping the search.
        ThreadUtils.runInBackground("JmdnsManager_clrCacheDM2", new ClearCacheTask(getManager()));
    }

    @Override
    public void reset(){
        // setSessionInfo must already have run with a DiscoveryManager, or this cast fails.
        final RegistrarService registrar = ((DiscoveryManager) deviceContext).core;
        registrar.notifyListeners(app.device.rpc.ConnectivityEvent.class,
                new DiscoverableStartCallback(registrar, this));
    }

    @Override
    public void resume() {
    }

    public final synchronized void startManager() {
        if (enabled) {
            ThreadUtils.runInBackground("JmdnsManager_start", new StartTask(getManager(), deviceContext, resultStore));
        } else {
            AppLog.debug(TAG, "JmdnsExplorer is not enabled. Skipping start", null);
        }
    }

    /**
     * Synchronized so concurrent callers cannot each create a manager; all get the one instance
     * stored in the field.
     */
    public final synchronized MdnsManager getManager() {
        if (manager == null) {
            manager = new MdnsManager(appContext, this);
        }
        return manager;
    }

    @Override
    public void onEvent(NetworkPrefs event) {
        AppLog.debug(TAG, StringFormatter.builder("onNetworkEvent ").append(event.toString()).toString(), null);
        // A true ethernet preference restarts the manager. Anything else goes through
        // setEnabled(false), which queues a stop only if the explorer is currently enabled.
        if (event.ethernetPref) {
            startManager();
        } else {
            setEnabled(false);
        }
    }

    @Override
    public void onDeviceUpdate(RemoteServicesFoundArgs sd, boolean ssdpAvailable) {
        MdnsManager manager = getManager();
        Device localDevice = AndroidUtils.getLocalDevice(true);
        // The search is reset with the local device, then the device manager's own description is
        // queued as a discovery record.
        ThreadUtils.runInBackground("JmdnsManager_rstSrch", new ResetSearchTask(manager, localDevice));
        manager = getManager();
        ServiceDescription serviceDesc = AndroidUtils.getDeviceManagerDescription();
        ThreadUtils.runInBackground("JmdnsManager_addDR", new AddDiscoveryRecordTask(manager, serviceDesc));
    }

    @Override
    public synchronized void setEnabled(boolean enable) {
        // Only the change from enabled to disabled queues a StopTask; the enabled field itself is
        // not written here.
        if (enabled && !enable) {
            ThreadUtils.runInBackground("JmdnsManager_stop", new StopTask(getManager()));
        } else {
            AppLog.debug(TAG, "JmdnsExplorer is not enabled - stop ignored.", null);
        }
    }

    @Override
    public synchronized void start() {
        // Same cache-clearing task as pause, under a different thread name.
        ThreadUtils.runInBackground("JmdnsManager_clrCache", new ClearCacheTask(getManager()));
    }

    private static final String TAG = "JmdnsExplorer";
}
