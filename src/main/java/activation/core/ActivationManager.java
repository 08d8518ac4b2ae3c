/*
 * Drives device activation. onConfigure stores the config and prepares the persisted data; onStart
 * gets the advertising id; startRequest then either fetches a device id (did) or, when one is
 * stored, signs in and schedules a delayed install report. Each install report is gated by
 * canInvokeInstall: the delay must have passed, no install may be in flight, and a did must be
 * stored. Attribution results reach onAttribution and go to ReferrerDispatcher on a worker thread,
 * which may start an install when the channel changes. The manager is a shared service looked up
 * through Logger2, and its flags are read from request callbacks, the main looper and that worker
 * thread.
 */
package activation.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.activation.ActivationData;
import app.activation.ActivationPrefs;
import app.activation.GaidCallbackAdapter;
import app.activation.TimeoutTask;
import app.activation.contract.ActivationListener;
import app.activation.contract.config.ActivationConfig;
import app.activation.request.DidRequest;
import app.activation.request.DidStatusRequest;
import app.activation.request.RequestException;
import app.activation.request.RequestFactory;
import app.activation.request.SigninRequest;
import app.activation.state.Logger2;
import app.attribution.contract.AttributableContract;
import app.attribution.contract.AttributionCallback;
import app.attribution.model.AttributionInfo;
import app.log.file.LogHelper;
import app.common.util.SystemInfo;
import app.common.util.ThreadUtils;
import app.identifier.AdvertisingIdThread;
import app.network.http.NetworkRequest;
import com.elvino.transfer.feature.activation.publish.entity.DidEntity;
import com.elvino.transfer.feature.activation.publish.entity.SigninEntity;
import com.elvino.transfer.library.base.entity.BaseRequestEntity;

public class ActivationManager implements ActivationListener, AttributionCallback {
    /**
     * Attribution service fetched in onConfigure. It is told to report back to this manager only
     * when no install channel is stored yet.
     */
    public AttributableContract referrerListener;
    public ActivationConfig config;
    /**
     * Stays true until a sign-in response carries data; after that invokeSignin does nothing for
     * the life of this instance.
     */
    public boolean needSignin = true;
    /**
     * Set by invokeInstall and cleared by its response callbacks. While true, canInvokeInstall
     * refuses, which keeps a second install report from starting while one is pending. It is
     * volatile because ReferrerDispatcher reads it on a worker thread.
     */
    public volatile boolean isInstalling = false;
    /**
     * Stops invokeSignin from sending a second request while one is pending; both response
     * callbacks clear it.
     */
    public boolean isSigningIn = false;
    /**
     * Counts invokeInstall calls. A reinstall hint from sign-in triggers another install only
     * while this is below 5.
     */
    public int installCount = 0;
    /**
     * Starts true and turns false when the waiter scheduled by waitInvokeInstall fires, or when
     * waitInvokeInstall finds no install needed. Until then canInvokeInstall refuses, so
     * attribution cannot trigger an install early. It is
     * volatile because ReferrerDispatcher reads it on a ThreadUtils thread.
     */
    public volatile boolean waitingForDelay = true;
    /**
     * The delayed install task scheduled by waitInvokeInstall; it sets this back to null when it
     * fires.
     */
    public TimeoutTask waiter;

    /**
     * The cast requires that the object Logger2 holds for ActivationListener is this class.
     */
    public static ActivationManager getInstance() {
        return (ActivationManager) Logger2.getService(ActivationListener.class);
    }

    @Override
    public void onConfigure(ActivationConfig config) {
        // A null config skips every step and ends in the IllegalArgumentException at the bottom.
        if (config != null) {
            this.config = config;
            this.referrerListener = Logger2.getService(AttributableContract.class);
            // Migration, version tracking, time stamps and the advertising id fetch all run only
            // when checkNetwork is set; otherwise only the lifecycle registration below can
            // happen.
            if (config.checkNetwork) {
                if (TextUtils.isEmpty(ActivationData.getInstance().getInstallChannel())) {
                    this.referrerListener.setListener(this);
                }
                ActivationData data = ActivationData.getInstance();
                LogHelper.log("ActivationDataReader", "migrateOldData: start", new Object[0]);
                // Reads the config through getInstance, which is the config just stored only when
                // the registered service is this instance. Migration runs only when an old data
                // source is configured.
                if ((data.oldData = ActivationManager.getInstance().config.oldDataSource) != null) {
                    ActivationPrefs.ensureInit();
                    // Copy the values of the old data source once
                    if (!ActivationPrefs.prefs.getBoolean("migrate_flag", false)) {
                        LogHelper.log("ActivationDataReader", "migrateOldData: migrate pre", new Object[0]);
                        String softwareId = data.oldData.getSoftwareId();
                        LogHelper.log("ActivationDataReader", "setSoftwareId: " + softwareId, new Object[0]);
                        // Empty strings from the old source are not written, so they never replace
                        // a stored value with blank; the same rule holds for the version names
                        // below.
                        if (!TextUtils.isEmpty(softwareId)) {
                            data.softwareId = softwareId;
                            ActivationPrefs.saveString("sid", softwareId);
                        }
                        String androidId = data.oldData.getAndroidId();
                        LogHelper.log("ActivationDataReader", "setAndroidId: " + androidId, new Object[0]);
                        if (!TextUtils.isEmpty(androidId)) {
                            data.androidId = androidId;
                            ActivationPrefs.saveString("aid", androidId);
                        }
                        data.setGaid(data.oldData.getGaid());
                        String lastVersionName = data.oldData.getLastVersionName();
                        LogHelper.log("ActivationDataReader", "setLastVersionName: " + lastVersionName, new Object[0]);
                        if (!TextUtils.isEmpty(lastVersionName)) {
                            data.lastVersionName = lastVersionName;
                            ActivationPrefs.saveString("lastver", lastVersionName);
                        }
                        String currentVersionName = data.oldData.getCurrentVersionName();
                        LogHelper.log("ActivationDataReader", "setCurrentVersionName: " + currentVersionName, new Object[0]);
                        if (!TextUtils.isEmpty(currentVersionName)) {
                            data.currentVersionName = currentVersionName;
                            ActivationPrefs.saveString("curver", currentVersionName);
                        }
                        long oldInstallTime = data.oldData.getInstallTime();
                        LogHelper.log("ActivationDataReader", "setInstallTime: " + oldInstallTime, new Object[0]);
                        // Only a positive old install time is saved; zero or negative means the
                        // old source had none.
                        if (oldInstallTime > 0L) {
                            ActivationPrefs.saveLong("insttime", oldInstallTime);
                        }
                        data.setIpCountry(data.oldData.getIpCountry());
                        data.setWho(data.oldData.getWho());
                        data.setChannel(data.oldData.getChannel());
                        data.setReferrer(data.oldData.getReferrer());
                        // A did entity is built only when the old source has a did, and it
                        // combines that did with its generation time, slot and install time.
                        if (!TextUtils.isEmpty(data.oldData.getDid())) {
                            data.setDidEntity(new DidEntity(data.oldData.getDid(), data.oldData.getDidGenTime(),
                                    data.oldData.getAbSlot(), data.oldData.getInstallTime()));
                        }
                        // The flag is written only after every copy step, so migration runs again
                        // on the next configure if any earlier step throws.
                        ActivationPrefs.saveBoolean("migrate_flag", true);
                        LogHelper.log("ActivationDataReader", "migrateOldData: migrate post", new Object[0]);
                    }
                }
                // Loaded after migration so the values just copied into prefs are the ones read
                // back.
                data.loadFromPrefs();
                data.lastVersionName = data.readLastVersionName();
                String storedVersionName;
                // The in-memory current version wins; only when it is empty is the stored "curver"
                // used.
                if (!TextUtils.isEmpty(data.currentVersionName)) {
                    storedVersionName = data.currentVersionName;
                } else {
                    storedVersionName = ActivationPrefs.getString("curver", "");
                    data.currentVersionName = storedVersionName;
                }
                data.currentVersionName = storedVersionName;
                Context context = Logger2.getContext();
                String versionName = SystemInfo.versionName;
                // Package info is loaded lazily when SystemInfo has not cached a version name yet.
                if (versionName == null) {
                    SystemInfo.loadPackageInfo(context);
                    versionName = SystemInfo.versionName;
                }
                // Track version changes to detect the first open after an update
                if (TextUtils.isEmpty(data.lastVersionName)) {
                    // No stored last version means a first run: both keys get the running version
                    // and no update is flagged.
                    data.lastVersionName = versionName;
                    ActivationPrefs.saveString("lastver", versionName);
                    ActivationPrefs.saveString("curver", versionName);
                } else if (!versionName.equals(data.currentVersionName)) {
                    String previousVersionName = data.lastVersionName = data.currentVersionName;
                    data.currentVersionName = versionName;
                    ActivationPrefs.saveString("lastver", previousVersionName);
                    ActivationPrefs.saveString("curver", data.currentVersionName);
                    data.firstOpenAfterUpdate = true;
                }
                long installTime = data.getInstallTime();
                LogHelper.log("ActivationDataReader", "initInstallTime pre: " + installTime, new Object[0]);
                // The install time is written only when none is stored, so it keeps the first
                // value recorded.
                if (installTime <= 0L) {
                    long currentTimeMillis = System.currentTimeMillis();
                    LogHelper.log("ActivationDataReader", "initInstallTime post: " + currentTimeMillis, new Object[0]);
                    ActivationPrefs.saveLong("insttime", currentTimeMillis);
                }
                // A stored first-open time is kept, except on the first open after an update, when
                // it moves to now. With none stored it takes the install time, or now if that is
                // not positive.
                if ((data.firstOpenTime = data.getFirstOpenTime()) > 0L) {
                    if (data.firstOpenAfterUpdate) {
                        ActivationPrefs.saveLong("fstopen", data.firstOpenTime = System.currentTimeMillis());
                    }
                } else {
                    long firstOpenTime = data.getInstallTime();
                    if (firstOpenTime <= 0L) {
                        firstOpenTime = System.currentTimeMillis();
                    }
                    data.firstOpenTime = firstOpenTime;
                    ActivationPrefs.saveLong("fstopen", firstOpenTime);
                }
                // Starts a background advertising id fetch whose result goes to a
                // GaidCallbackAdapter for the shared data.
                AdvertisingIdThread idThread = new AdvertisingIdThread();
                idThread.listener = new GaidCallbackAdapter(data);
                idThread.start();
            }
            // Activity lifecycle callbacks are registered only when an activity class is
            // configured; the method returns either way.
            if (config.activityClass != null) {
                ((Application) Logger2.getContext()).registerActivityLifecycleCallbacks(new ControllerViewManager());
                return;
            }
            return;
        }
        throw new IllegalArgumentException("ActivationConfig must be init!");
    }

    @Override
    public void onStop() {
        // Clearing this means needInstall no longer treats the app as freshly updated after
        // activation stops.
        ActivationData.getInstance().firstOpenAfterUpdate = false;
    }

    /**
     * Checks in order: first open after an update, then no stored install channel, then the new
     * channel. Example: stored "A" with new "B" gives true; a null, empty or "UNKNOWN" new
     * channel, or "A" again, gives false. waitInvokeInstall passes null, so it only gets true for
     * an update or a missing install channel.
     */
    public final boolean needInstall(String newChannel) {
        if (ActivationData.getInstance().firstOpenAfterUpdate) {
            Logger2.log("Activation", "needInstall: firstOpenAfterUpdate - " + ActivationData.getInstance().firstOpenAfterUpdate, new Object[0]);
            return true;
        }
        String installChannel = ActivationData.getInstance().getInstallChannel();
        if (TextUtils.isEmpty(installChannel)) {
            Logger2.log("Activation", "needInstall: hasInstalledChannel - ".concat(String.valueOf(installChannel)), new Object[0]);
            return true;
        } else if (TextUtils.isEmpty(newChannel) || "UNKNOWN".equals(newChannel)) {
            Logger2.log("Activation", "needInstall: newChannel - ".concat(String.valueOf(newChannel)), new Object[0]);
            return false;
        } else if (!installChannel.equals(newChannel)) {
            return true;
        } else {
            Logger2.log("Activation", "needInstall: hasInstalledChannel - " + installChannel + ", newChannel - " + newChannel, new Object[0]);
            return false;
        }
    }

    /**
     * The result depends only on whether "did" in prefs is empty. The entity is built only to be
     * tested for null, so the other fields do not affect it.
     */
    public final boolean needGetDid() {
        DidEntity didEntity = null;
        String did = ActivationPrefs.getString("did", "");
        if (!TextUtils.isEmpty(did)) {
            long didGenTime = ActivationPrefs.getLong("did_gen_time", 0L);
            long installTime = ActivationPrefs.getLong("insttime", 0L);
            String abSlot = ActivationPrefs.getString("abslot", "");
            didEntity = new DidEntity(did, didGenTime, abSlot, installTime);
        }
        return didEntity == null;
    }

    /**
     * All three must pass: the startup delay is over, no install is in flight, and a did is
     * stored.
     */
    public final boolean canInvokeInstall() {
        if (this.waitingForDelay) {
            Logger2.log("Activation", "can not invokeInstall, waiter not null", new Object[0]);
            return false;
        } else if (this.isInstalling) {
            Logger2.log("Activation", "can not invokeInstall, isInstalling is true", new Object[0]);
            return false;
        } else if (!needGetDid()) {
            return true;
        } else {
            Logger2.log("Activation", "can not invokeInstall, needGetDid is true", new Object[0]);
            return false;
        }
    }

    /**
     * Does not call canInvokeInstall itself, so callers must check it first. isInstalling is set
     * before the request is sent, so a check made while it is pending sees the install as running.
     */
    public final synchronized void invokeInstall() {
        this.isInstalling = true;
        Logger2.log("Activation", "invokeInstall", new Object[0]);
        this.installCount++;
        new DidStatusRequest(RequestFactory.createRequest(50001, null, new NetworkRequest.ResponseListener() {
            @Override
            public void onResponseFailure(Exception exception, Object tag) {
                Logger2.log("Activation", "InstallRequest onResponseFailure: msg - " + exception.getMessage(), new Object[0]);
                ActivationConfig activationConfig = ActivationManager.this.config;
                if (activationConfig != null) {
                    if (activationConfig.didResultCallback != null) {
                        activationConfig.didResultCallback.onError(exception);
                    }
                    ActivationManager.this.isInstalling = false;
                }
            }

            @Override
            public void onResponseSuccess(Object data, Object tag, boolean isCache) {
                BaseRequestEntity baseRequestEntity = (BaseRequestEntity) data;
                Logger2.log("Activation", "InstallRequest onResponseSuccess", new Object[0]);
                // A reply counts as failed when it is null, not successful, or has no data. A
                // missing reply is reported with status -1 and message "unknown".
                if (baseRequestEntity == null || !baseRequestEntity.isSuccess() || baseRequestEntity.getData() == null) {
                    Logger2.log("Activation", "InstallRequest onResponseSuccess fail", new Object[0]);
                    ActivationConfig activationConfig = ActivationManager.this.config;
                    if (activationConfig != null) {
                        if (activationConfig.didResultCallback != null) {
                            activationConfig.didResultCallback.onError(new RequestException(baseRequestEntity == null ? -1 : baseRequestEntity.getStatus(), baseRequestEntity == null ? "unknown" : baseRequestEntity.getMsg()));
                        }
                        ActivationManager.this.isInstalling = false;
                        return;
                    }
                    return;
                }
                Logger2.log("Activation", "InstallRequest onResponseSuccess success", new Object[0]);
                // The channel and "who" values saved here are the ones later compared by
                // needInstall and ReferrerDispatcher to decide whether another install is needed.
                ActivationPrefs.saveString("install_channel", ActivationData.getInstance().getChannel());
                ActivationPrefs.ensureInit();
                int who = ActivationPrefs.prefs.getInt("who", 0);
                ActivationPrefs.saveInt("install_who", who);
                ActivationData.getInstance().setDidEntity((DidEntity) baseRequestEntity.getData());
                ActivationConfig activationConfig = ActivationManager.this.config;
                if (activationConfig != null) {
                    if (activationConfig.didResultCallback != null) {
                        activationConfig.didResultCallback.onSuccess((DidEntity) baseRequestEntity.getData());
                    }
                    ActivationManager.this.isInstalling = false;
                }
            }
        }), null).sendRequest();
    }

    public final synchronized void invokeSignin() {
        // Sends nothing while a sign-in is pending or after one has succeeded.
        if (!this.isSigningIn && this.needSignin) {
            this.isSigningIn = true;
            Logger2.log("Activation", "invokeSignin", new Object[0]);
            new SigninRequest(RequestFactory.createRequest(50002, null, new NetworkRequest.ResponseListener() {
                @Override
                public void onResponseFailure(Exception exception, Object tag) {
                    Logger2.log("Activation", "SigninRequest onResponseFailure: msg - " + exception.getMessage(), new Object[0]);
                    ActivationManager.this.isSigningIn = false;
                    ActivationConfig activationConfig = ActivationManager.this.config;
                    if (activationConfig != null && activationConfig.signinCallback != null) {
                        activationConfig.signinCallback.onError(exception);
                    }
                }

                @Override
                public void onResponseSuccess(Object data, Object tag, boolean isCache) {
                    BaseRequestEntity baseRequestEntity = (BaseRequestEntity) data;
                    ActivationManager.this.isSigningIn = false;
                    Logger2.log("Activation", "SigninRequest onResponseSuccess", new Object[0]);
                    // Unlike the install reply, isSuccess is not checked; only a missing reply or
                    // missing data counts as failure.
                    if (baseRequestEntity == null || baseRequestEntity.getData() == null) {
                        Logger2.log("Activation", "SigninRequest onResponseSuccess: fail", new Object[0]);
                        ActivationConfig activationConfig = ActivationManager.this.config;
                        if (activationConfig != null && activationConfig.signinCallback != null) {
                            activationConfig.signinCallback.onError(new RequestException(baseRequestEntity == null ? -1 : baseRequestEntity.getStatus(), baseRequestEntity == null ? "unknown" : baseRequestEntity.getMsg()));
                        }
                    } else {
                        Logger2.log("Activation", "SigninRequest onResponseSuccess: success", new Object[0]);
                        // The sign-in data is stored both as the did entity and as the source of
                        // the IP country, so one reply refreshes both.
                        ActivationManager.this.needSignin = false;
                        ActivationData.getInstance().setDidEntity((DidEntity) baseRequestEntity.getData());
                        ActivationData.getInstance().setIpCountry(((SigninEntity) baseRequestEntity.getData()).getIpcountry());
                        // A reinstall value of 1 asks for a fresh install report, limited to fewer
                        // than 5 install attempts and still gated by canInvokeInstall.
                        if (1 == ((SigninEntity) baseRequestEntity.getData()).getReinstall() && ActivationManager.this.installCount < 5) {
                            Logger2.log("Activation", "reInstall", new Object[0]);
                            if (ActivationManager.this.canInvokeInstall()) {
                                ActivationManager.this.invokeInstall();
                            }
                        }
                        ActivationConfig activationConfig = ActivationManager.this.config;
                        if (activationConfig != null && activationConfig.signinCallback != null) {
                            activationConfig.signinCallback.onSuccess((SigninEntity) baseRequestEntity.getData());
                        }
                    }
                }
            }), null).sendRequest();
        }
    }

    /**
     * Schedules one install attempt on the main thread 6000 ms later, and each call schedules
     * another. When needInstall(null) is false, nothing is scheduled and waitingForDelay is
     * cleared at once, so later install requests are not blocked by a delay.
     */
    public final void waitInvokeInstall() {
        if (needInstall(null)) {
            Logger2.log("Activation", "waitInvokeInstall", new Object[0]);
            this.waiter = new TimeoutTask(6000L);
            // The delay flag is cleared before the check so canInvokeInstall can pass. needInstall
            // is asked again because a channel may have been stored during the wait, and referrer
            // info is synced just before the request.
            this.waiter.listener = () -> {
                this.waiter = null;
                this.waitingForDelay = false;
                if (canInvokeInstall() && needInstall(null)) {
                    ActivationData.getInstance().syncReferrerInfo();
                    invokeInstall();
                }
            };
            TimeoutTask waiter = this.waiter;
            // Always posted to the main looper, whichever thread called this method.
            new Handler(Looper.getMainLooper()).postDelayed(waiter, waiter.delayMillis);
        } else {
            this.waitingForDelay = false;
        }
    }

    @Override
    public void onStart() {
        Logger2.log("Activation", "startActivation", new Object[0]);
        ActivationData data = ActivationData.getInstance();
        AdvertisingIdThread.IdListener idListener = new AdvertisingIdThread.IdListener() {
            @Override
            public void onFetchStarted() {
            }

            @Override
            public void onIdReceived(String gaid) {
                ActivationManager.this.startRequest();
            }
        };
        // A cached advertising id lets the requests start at once. Otherwise a fetch thread is
        // started, and the listener is placed on the shared data first. The received id itself is
        // not used here; it only triggers startRequest.
        String gaid = data.gaid = data.getCachedGaid();
        data.listener = idListener;
        if (TextUtils.isEmpty(gaid)) {
            AdvertisingIdThread idThread = new AdvertisingIdThread();
            idThread.listener = data.gaidListener;
            idThread.start();
        } else {
            idListener.onIdReceived(data.gaid);
        }
    }

    /**
     * With no stored did, a did is fetched and GetDidCallback continues the flow on success. With
     * one stored, sign-in starts and the delayed install is scheduled.
     */
    private void startRequest() {
        Logger2.log("Activation", "startRequest", new Object[0]);
        if (needGetDid()) {
            Logger2.log("Activation", "invokeGetDid", new Object[0]);
            if (needGetDid()) {
                GetDidCallback getDidCallback = new GetDidCallback(this);
                new DidRequest(RequestFactory.createRequest(50000, null, getDidCallback), null).sendRequest();
                return;
            }
            return;
        }
        invokeSignin();
        waitInvokeInstall();
    }

    @Override
    public synchronized void onAttribution(AttributionInfo attributionInfo) {
        if (attributionInfo != null) {
            if (!TextUtils.isEmpty(attributionInfo.getReferrer())) {
                if (this.waitingForDelay) {
                    ActivationData.getInstance().syncReferrerInfo();
                }
                ThreadUtils.execute(2, new ReferrerDispatcher(this, attributionInfo));
            }
        }
    }
}
