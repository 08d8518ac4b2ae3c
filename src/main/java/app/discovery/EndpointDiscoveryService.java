package app.discovery;

import app.device.rpc.CallbackData;
import app.device.rpc.Callback;
import app.device.rpc.Device;
import app.device.rpc.DeviceServices;
import app.device.rpc.FilterService;
import app.device.rpc.ListenerCallback;
import app.device.rpc.ServiceDescription;
import app.device.rpc.RequestHandler;
import app.support.AppLog;
import app.support.ServiceConnector;
import app.support.ThreadUtils;
import app.discovery.type.DiscoveryType;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service that handles service endpoint discovery. It keeps the registered filters with their callbacks,
 * turns on searches for them and notifies the callbacks of the matching service endpoints.
 * <p/>
 * Timed searches are completed by a timer, after which the waiting callbacks get a refresh complete.
 */
public class EndpointDiscoveryService extends app.platform.registrar.RegistrarService implements FilterService {
    private static final String TAG = "EndpointDiscoveryService";

    // Delay after which a timed search is completed, in milliseconds.
    public static int completeDelayMillis = 60000;

    /**
     * Shared by every instance; registerListener hands it to the connection cache as the client
     * factory for ListenerCallback listeners.
     */
    public static ListenerCallback.Client.Factory listenerProxy = new ListenerCallback.Client.Factory();

    // Keep track of all the service filter callbacks that have been requested so far,
    // together with the last service snapshot of each filter.
    public DiscoveryFilterRegistry callbackStore;

    /**
     * Its discoveryManager.merger.lock is always taken before callbackStore (see addServiceFilter
     * and refresh), so keep that order to avoid lock cycles.
     */
    public final RegistrarService registrar;

    // Local device
    public Device currentDevice;

    /**
     * Description of this service.
     */
    public static ServiceDescription endpointDescription = new ServiceDescription(
            "amzn.endpoint", null, 3, 0, 0, (short) 1);

    /**
     * Every callback invocation goes through this cache, and listeners are removed from it by
     * CallbackConnectionCache.keyOf.
     */
    public final CallbackConnectionCache listenerRegistry;

    /**
     * Creates a new service discovery service.
     */
    public EndpointDiscoveryService(RegistrarService parent, CallbackConnectionCache cache) {
        registrar = parent;
        listenerRegistry = cache;
        callbackStore = new DiscoveryFilterRegistry();
    }

    /**
     * Guarded by callbackStore because buildSearchResult reads currentDevice while callers hold
     * that lock.
     */
    public void setCurrentDevice(Device device) {
        synchronized (callbackStore) {
            currentDevice = device;
        }
    }

    /**
     * Set of all service explorer identifiers subject to current searches.
     */
    public List<String> refreshingExplorerIds = new ArrayList<String>();

    /**
     * Set of current search filters, stored as a list:
     */
    public List<PendingSearch> pendingSearches = new ArrayList<PendingSearch>();

    /**
     * Timer to complete a search:
     */
    public Timer searchTimer = null;

    /**
     * One entry per started timed search. It expires, and its callback gets a refresh complete,
     * once activeExplorerIds becomes empty.
     */
    public static class PendingSearch {

        public PendingSearch(DiscoveryType filter, CallbackData callback, List<String> activeExplorerIds) {
            this.filter = filter;
            this.callback = callback;
            // The ids are added into this entry's own list, so later changes to the caller's list
            // do not affect it.
            this.activeExplorerIds.addAll(activeExplorerIds);
        }

        public DiscoveryType filter;
        public CallbackData callback;
        public List<String> activeExplorerIds = new ArrayList<String>();
    }

    /**
     * Holds the result of a search criteria match algorithm.
     */
    public static class SearchResult {
        /**
         * A rejected result keeps its channel lists null, so readers must check accepted first.
         * remainingChannels is set only for a partial match.
         */
        public boolean accepted = false;
        public List<String> requestedChannels;
        public List<String> availableChannels;
        public List<String> remainingChannels;

        public SearchResult() {
        }

        /**
         * Returns whether the result was accepted and has available channels.
         */
        public static boolean isValid(SearchResult result) {
            // The short-circuit on accepted keeps availableChannels from being read while still
            // null.
            return result.accepted && !result.availableChannels.isEmpty();
        }
    }

    /**
     * Handle the case where a search has completed. If explorerId is null, this will clear all searches.
     *
     * @param explorerId Identifier of a completed search.
     */
    public void searchComplete(String explorerId) {

        // Collected under the lock and handed over after it, so callbacks see a list no other
        // thread changes.
        ArrayList<PendingSearch> expired = new ArrayList<PendingSearch>();
        synchronized (refreshingExplorerIds) {
            if (explorerId != null) {
                // An id that is not refreshing, for example a second completion for the same
                // explorer, leaves every pending search untouched.
                if (!refreshingExplorerIds.remove(explorerId)) {
                    return;
                }
            }
            AppLog.d(TAG, String.format("searchComplete with %s, refreshingExplorerIds is now: %s", explorerId, refreshingExplorerIds), null);
            // Clear any expired filters.
            for (Iterator<PendingSearch> it = pendingSearches.iterator(); it.hasNext(); ) {
                PendingSearch filter = it.next();
                // A null id empties every filter, so all pending searches expire together.
                if (explorerId == null) {
                    filter.activeExplorerIds.clear();
                } else {
                    filter.activeExplorerIds.remove(explorerId);
                }
                AppLog.d(TAG, String.format("updated activeExplorerIds to %s for filter %s", filter.activeExplorerIds, filter.filter), null);
                // A search started with no explorer ids is already empty, so it expires on the
                // first completion that gets this far.
                if (filter.activeExplorerIds.isEmpty()) {
                    expired.add(filter);
                    it.remove();
                }
            }
        }

        // Invoke the callbacks outside of the lock
        for (PendingSearch filter : expired) {
            invokeCachedCallback(filter.callback, filter.filter, CallbackEvent.REFRESH_COMPLETE, null);
        }
    }

    /**
     * Signals a search completion. Triggered by a timer to end the search.
     */
    public class SearchCompleteTask extends TimerTask {

        /**
         * Runs on the timer thread while holding refreshingExplorerIds, the same lock that guards
         * pendingSearches.
         */
        @Override
        public void run() {
            boolean completeAll = false;
            synchronized (refreshingExplorerIds) {
                try {
                    AppLog.d(TAG, String.format("Complete search for: %s", refreshingExplorerIds), null);
                    // With nothing refreshing, the pending searches are completed right away.
                    if (refreshingExplorerIds.isEmpty()) {
                        completeAll = true;
                    } else {
                        // A copy is handed over, so later removals from refreshingExplorerIds do
                        // not change the list given to stopSearch.
                        ArrayList<String> explorerIds = new ArrayList<String>(refreshingExplorerIds);
                        try {
                            registrar.discoveryManager.stopSearch(explorerIds);
                        } catch (IllegalStateException e) {
                            // Wrapped so that this failure and a failure thrown from stopSearch
                            // are handled by the same catch.
                            throw new org.apache.thrift.TException("Fail to cancel search on explorers", e);
                        }
                    }
                } catch (org.apache.thrift.TException e) {
                    AppLog.e(TAG, "Exception in canceling searches", e);
                    // Cleared first so that no explorer stays marked as refreshing once every
                    // pending search has been completed.
                    refreshingExplorerIds.clear();
                    completeAll = true;
                }
            }
            // Completed outside of the lock, so callbacks never run while it is held.
            if (completeAll) {
                searchComplete(null);
            }
        }
    }

    /**
     * Cancels any earlier timer, so only the latest schedule fires. Each new timed search moves
     * the deadline to completeDelayMillis from now, 60000 ms by default.
     */
    public static void scheduleSearchComplete(EndpointDiscoveryService discoveryService) {
        if (discoveryService.searchTimer != null) {
            discoveryService.searchTimer.cancel();
        }
        discoveryService.searchTimer = new Timer("ServiceDiscoveryTimer");
        discoveryService.searchTimer.schedule(discoveryService.new SearchCompleteTask(), completeDelayMillis);
        AppLog.d(TAG, String.format("scheduled search complete, %d", completeDelayMillis), null);
    }

    /**
     * Remove and return the first entry whose device has the specified uuid.
     */
    public static Callback removeDeviceByUuid(List<Callback> list, String uuid) {
        // The size is read once, which holds because the loop returns right after the only
        // removal. Only the first match is removed, and uuid must not be null.
        for (int i = 0, sz = list.size(); i < sz; ++i) {
            Callback pack = list.get(i);
            if (uuid.equals(pack.device.uuid)) {
                return list.remove(i);
            }
        }
        return null;
    }

    @Override
    public ServiceDescription buildDescription() {
        return endpointDescription;
    }

    @Override
    public org.apache.thrift.TProcessor getProcessor() {
        return new RequestHandler<>(this);
    }


    /*******************
     * Filter Matcher *
     *****************/

    /**
     * Update the service snapshot of every filter from the merge results and notify the callbacks
     * of the filters that changed.
     *
     * @param results merge results
     */
    public void updateFromServices(List<ServiceMerger.MergeResult> results) {
        // Rule: every filter key in filterCallbacks has a snapshot, because addServiceFilter and
        // refresh store one under this same lock. addAll of a missing snapshot would throw.
        synchronized (callbackStore) {
            for (DiscoveryType filter : callbackStore.filtersByType.keySet()) {

                ArrayList<Callback> queue = new ArrayList<Callback>();
                ArrayList<Callback> endQueue = new ArrayList<Callback>();
                // The work is done on a copy of the last snapshot, and that copy becomes the new
                // snapshot.
                queue.addAll(callbackStore.callbacksByType.get(filter));

                boolean toNotify = false;
                for (ServiceMerger.MergeResult rec : results) {
                    Device device = rec.result.device;

                    // Check to see if services lost first.
                    Map<String, ServiceDescription> lost = rec.lost;
                    // A record with no lost services is treated like one with an empty map.
                    if (lost == null) {
                        lost = Collections.emptyMap();
                    }
                    // A lost service wins over anything found in the same record. Listeners are
                    // notified only if the device was actually in the snapshot.
                    if (lost.containsKey(filter.getName())) {
                        toNotify |= null != removeDeviceByUuid(queue, rec.result.device.uuid);
                        continue;
                    }

                    ServiceDescription description = rec.getFoundServices().get(filter.getName());
                    if (description == null) {
                        // Services that are not newly found are only checked again when the device
                        // or its routes changed.
                        if (!rec.deviceChanged && rec.getRoutesChanged().isEmpty()) {
                            continue;
                        }
                        // Device details or routes have changed, look the service up among all device services
                        for (Iterator<ServiceDescription> checkEntryIter = rec.result.services.iterator(); checkEntryIter.hasNext(); ) {
                            ServiceDescription checkEntry = checkEntryIter.next();
                            if (checkEntry.sid.equals(filter.getName())) {
                                description = checkEntry;
                                break;
                            }
                        }
                        if (description == null) {
                            continue;
                        }
                        // The old entry of this device is replaced, and having had one turns on
                        // the partial match against the changed routes.
                        Callback entry = removeDeviceByUuid(queue, device.uuid);
                        toNotify |= null != entry;
                        SearchResult match = buildSearchResult(filter, device, rec.getRoutesChanged(), null != entry);
                        if (SearchResult.isValid(match)) {
                            Callback pack = new Callback(device, description, match.requestedChannels);
                            // A replaced entry without remaining channels is left out of the first notification
                            if (null != entry && match.remainingChannels.isEmpty()) {
                                // Sent only in the second notification below.
                                endQueue.add(pack);
                            } else {
                                queue.add(pack);
                            }
                        } else {
                            // The old entry stays removed, so a device that no longer matches
                            // drops out, and listeners are notified only if it had been present.
                            continue;
                        }
                    } else {
                        SearchResult match = buildSearchResult(filter, device, rec.getRoutesChanged(), false);
                        if (!SearchResult.isValid(match)) {
                            continue;
                        }
                        queue.add(new Callback(device, description, match.requestedChannels));
                    }
                    // If added or changed services, need to notify for the change.
                    toNotify = true;
                }
                if (toNotify) {
                    if (!endQueue.isEmpty()) {
                        // First notify the result set without the deferred entries
                        ArrayList<Callback> notifyQueue = new ArrayList<Callback>();
                        // Copied because notifyCallbacks keeps the list it receives as the
                        // snapshot, and queue is extended right after.
                        notifyQueue.addAll(queue);
                        notifyCallbacks(filter, notifyQueue);
                        // Then notify again including them
                        queue.addAll(endQueue);
                    }
                    // The last call leaves the full queue as the stored snapshot.
                    notifyCallbacks(filter, queue);
                }
            }
        }
    }

    /**
     * Match a device against the filter and work out its channels.
     */
    public final SearchResult buildSearchResult(DiscoveryType filter, Device device, List<String> requestedChannels, boolean partialMatchWithChannelFilters) {
        // The result stays unaccepted whenever the account check fails.
        SearchResult match = new SearchResult();

        // Make sure device matches if is account
        if (filter.sameAccountOrCloud) {
            Device local = currentDevice;
            // sameAccountOrCloud is unboxed above, so it must not be null. When true, a device
            // passes if it has a "cloud" channel or compareAccounts returns 1337.
            if (filter.sameAccountOrCloud.booleanValue() && !device.routes.containsKey("cloud") && 1337 != AndroidUtils.compareAccounts(device, local)) {
                return match;
            }
        } else {
            Device local = currentDevice;
            // The device must compare as 1337 against the local device.
            if (filter.isSameAccount() && 1337 != AndroidUtils.compareAccounts(device, local)) {
                return match;
            }
        }

        //Check if we need to filter for channels.
        List<String> requested = filter.parseChannels(filter.params.get("Channels"));
        List<String> channels;
        // With no requested channels, every device channel counts as available and
        // requestedChannels is empty.
        if (requested.isEmpty()) {
            channels = new ArrayList<String>(device.routes.keySet());
        } else {
            channels = new ArrayList<String>(requested);
            // Remove requested channels that the device does not have
            for (int i = channels.size() - 1; i >= 0; i--) {
                if (!device.routes.containsKey(channels.get(i))) {
                    channels.remove(i);
                }
            }
            // Move the first available channel to the front of the requested channels.
            if (requested.size() > 1 && !channels.isEmpty()) {
                // Example: requested [a, b, c] with the device having only b and c gives available
                // [b, c] and requested [b, a, c].
                requested.remove(channels.get(0));
                requested.add(0, channels.get(0));
            }
        }

        match.accepted = true;
        match.requestedChannels = requested;
        match.availableChannels = channels;

        // Get rid of the channels that have route match
        if (partialMatchWithChannelFilters) {
            List<String> remaining = new ArrayList<String>(channels);
            match.remainingChannels = remaining;
            for (int i = remaining.size() - 1; i >= 0; i--) {
                if (requestedChannels.contains(match.remainingChannels.get(i))) {
                    match.remainingChannels.remove(i);
                }
            }
        }

        return match;
    }

    /**
     * Register a filter with its callback.  The filter and its callback are stored in the callback store,
     * searches are turned on where appropriate and the callback is notified of the current services.
     *
     * @param info     Service filter
     * @param callback Callback
     */
    @Override
    public void addServiceFilter(Map<String, String> info, final CallbackData callback) {
        if (info == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        // Same lock order as refresh: merger lock first, then callbackStore.
        synchronized (registrar.discoveryManager.merger.lock) {
            synchronized (callbackStore) {

                // Store filter and callback (in store) to keep current state of things.
                DiscoveryType filter = new DiscoveryType(info);
                // Registering the same filter and callback twice adds no second entry and no
                // second listener, but searches and the notification still run.
                if (!callbackStore.getFilters(filter).contains(callback)) {
                    registerListener(callback);
                    callbackStore.addFilter(filter, callback);
                }

                // Turn on searches as appropriate to each discovery scope.
                runAnyAccountSearch(filter);

                startTimedSearch(filter, callback);

                // Besides informing the callback, this stores the first snapshot that
                // updateFromServices needs.
                notifyCallbacks(filter, getServicesForFilter(filter));
            }
        }
    }

    /**
     * Remove a filter and its callback from the discovery store.
     */
    @Override
    public void removeServiceFilter(Map<String, String> filter, CallbackData callback) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        removeFilterCallback(new DiscoveryType(filter), callback);
    }

    /**
     * Removes a filter and unregisters its listener if it was no longer in use.
     */
    public final void removeFilterCallback(DiscoveryType filter, CallbackData callback) {
        // Checked here because removeServiceFilter does not check the callback.
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        synchronized (callbackStore) {
            callbackStore.removeFilter(filter, callback);

            // Unregister the listener if no filter uses the callback anymore
            boolean exists = false;
            for (List<CallbackData> list : callbackStore.filtersByType.values()) {
                if (list.contains(callback)) {
                    exists = true;
                    break;
                }
            }
            // A callback shared by several filters keeps its listener until the last filter is
            // removed.
            if (!exists) {
                unregisterListener(callback);
            }
        }

        // Dropping the pending searches means this callback gets no refresh complete for this
        // filter.
        synchronized (refreshingExplorerIds) {
            // Find all search entries for the specified filter and callback and remove them
            for (Iterator<PendingSearch> it = pendingSearches.iterator(); it.hasNext(); ) {
                PendingSearch search = it.next();
                if (search.filter.equals(filter) && callback.equals(search.callback)) {
                    it.remove();
                }
            }
        }

    }

    /**
     * Restart the timed search for a known filter and callback and notify the current services.
     * Returns false if the filter is not a timed search or the filter and callback are unknown.
     *
     * @param info     Service filter
     * @param callback Callback
     */
    @Override
    public boolean refresh(Map<String, String> info, CallbackData callback) {
        AppLog.d(TAG, String.format("refresh: %s", info), null);
        if (info == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        DiscoveryType filter = new DiscoveryType(info);
        // Only timed searches can be refreshed. Others return false without taking any lock.
        if (!filter.isTimedSearch()) {
            AppLog.d(TAG, "Skip refresh. Not a timed search", null);
            return false;
        }
        synchronized (registrar.discoveryManager.merger.lock) {
            synchronized (callbackStore) {
                // The refresh must match the filter and callback given to addServiceFilter.
                if (!callbackStore.getFilters(filter).contains(callback)) {
                    AppLog.d(TAG, "Skip refresh. Do not know the filter/callback", null);
                    return false;
                }

                // Removed and rebuilt under the same lock, so updateFromServices never sees the
                // filter without a snapshot, and the next notification starts from current
                // services.
                callbackStore.callbacksByType.remove(filter);

                startTimedSearch(filter, callback);
                notifyCallbacks(filter, getServicesForFilter(filter));
            }
        }
        return true;

    }

    /**************
     * Utilities *
     **************/

    public final void invokeCachedCallback(final CallbackData callback, final DiscoveryType filter, final CallbackEvent event, final List<Callback> snapshot) {
        // The device is replaced on callbackCopy and never on the stored callback, which removal
        // below still uses.
        final CallbackData callbackCopy = new CallbackData(callback);

        // Use the device known to the registrar, if there is one.
        final Device device = AndroidUtils.findDevice(callbackCopy.device.uuid);
        // When the registrar does not know the device, the callback's own device is used.
        if (device == null) {
            AppLog.d("WhisperLinkUtil", "Cannot refresh device " + AndroidUtils.describe(callbackCopy.device) + " as it is not present in Registrar.", null);
        } else {
            callbackCopy.device = device;
        }

        CallbackConnectionCache.InvokeResult result = listenerRegistry.invoke(callbackCopy, new ServiceConnector.ConnectionCallback() {
            @Override
            public void onConnected(Object param) throws org.apache.thrift.TException {
                ListenerCallback.Iface listener = (ListenerCallback.Iface) param;
                // Only SERVICE_UPDATE uses the snapshot, and REFRESH_COMPLETE is invoked with a
                // null one.
                switch (event) {
                    case SERVICE_UPDATE:
                        AppLog.d(TAG, String.format("Sending service endpoint to the callback:%s, Filter:%s, Snapshot:%s", AndroidUtils.describe(callbackCopy), filter, snapshot), null);
                        listener.servicesUpdate(filter.params, snapshot);
                        break;
                    case REFRESH_COMPLETE:
                        AppLog.d(TAG, String.format("Invoking refreshComplete to the callback:%s, Filter:%s", AndroidUtils.describe(callbackCopy), filter), null);
                        listener.refreshComplete(filter.params);
                        break;
                }
            }

            @Override
            public void onProgress(int status) {
                AppLog.e(TAG, "Failed to connect to service updated callback: " + status, null);
                // Remove the filter of the callback on status 1006.
                if (status == 1006) {
                    removeFilterCallback(filter, callback);
                }
            }
        });

        // NO_CALLBACK_DATA drops the filter, while a rejected execution is only logged and keeps
        // it.
        if (result == CallbackConnectionCache.InvokeResult.NO_CALLBACK_DATA) {
            removeFilterCallback(filter, callback);
        } else if (result == CallbackConnectionCache.InvokeResult.REJECTED_EXCEPTION) {
            AppLog.w(TAG, "RejectedExecutionException when invokeCachedCallbackForDevice for " + AndroidUtils.describe(callback), null);
        }
    }

    /**
     * Invalid arguments are logged and not rethrown, so addServiceFilter still stores the filter.
     */
    public final void registerListener(CallbackData callback) {
        try {
            listenerRegistry.add(
                    callback,
                    listenerProxy,
                    ListenerCallback.class);
        } catch (IllegalArgumentException e) {
            AppLog.w(TAG, "Illegal add listener argument: " + AndroidUtils.describe(callback) + " Reason:" + e.getMessage(), null);
        }
    }

    public final void unregisterListener(CallbackData callback) {
        try {
            if (listenerRegistry.isValid(callback)) { // Throw exception if invalid callback
                listenerRegistry.removeKey(CallbackConnectionCache.keyOf(callback));
            }
        } catch (IllegalArgumentException e) {
            AppLog.w(TAG, "Illegal remove listener argument: " + AndroidUtils.describe(callback) + " Reason:" + e.getMessage(), null);
        }
    }

    @Override
    public Class<?>[] getCallbackInterfaces() {
        return new Class<?>[]{ListenerCallback.class};
    }

    /**
     * Turn on the searches on the active transports of the filter and the timed search, if the specified discovery
     * type corresponds to a timed search.
     *
     * @param discoveryType type of discovery to turn on
     */
    public final void startTimedSearch(final DiscoveryType discoveryType, final CallbackData callback) {
        // turns on the timed search
        boolean isTimedSearch = discoveryType.isTimedSearch();
        List<String> activeTransports = discoveryType.getActiveTransports();

        // Return if not a timed search and no active transports provided
        AppLog.d(TAG, String.format("turn on timed search, filter: %s, isTimedSearch %b, activeTransports %s",
                discoveryType, isTimedSearch, activeTransports), null);
        // Nothing is recorded here, so no pending search is added and no refresh complete is sent
        // later.
        if (!isTimedSearch && activeTransports.isEmpty()) {
            return;
        }

        List<String> transportExplorerIds;
        if (activeTransports != null && !activeTransports.isEmpty()) {
            transportExplorerIds = new ArrayList<String>(activeTransports.size());
            for (String transport : activeTransports) {
                transportExplorerIds.add(AndroidUtils.getExplorerId(transport));
            }
        } else {
            transportExplorerIds = Collections.<String>emptyList();
        }
        final List<String> explorerIds = new ArrayList<String>(transportExplorerIds);

        // Explorer ids are recorded at once and without duplicates, before the main-thread work
        // below runs.
        synchronized (refreshingExplorerIds) {
            for (String explorerId : explorerIds) {
                if (!refreshingExplorerIds.contains(explorerId)) {
                    refreshingExplorerIds.add(explorerId);
                }
            }
        }

        // The search, the pending search and the timer are set up later on the main thread.
        ThreadUtils.runOnMainThread("EndpointDiscoveryService_tmdOn", new Runnable() {
            @Override
            public void run() {
                try {
                    if (!explorerIds.isEmpty()) {
                        AppLog.d(TAG, String.format("turn on timed active transport searches, same account: %b, explorers: %s",
                                discoveryType.isSameAccount(), explorerIds), null);
                        registrar.searchAll(null, explorerIds, discoveryType.isSameAccount());
                    }

                    // Always add a pending search, so that the callback gets a refresh complete when the search ends
                    addPendingSearch(discoveryType, callback, explorerIds);
                    // Rescheduling restarts the whole completion window for every pending search,
                    // not only this one.
                    scheduleSearchComplete(EndpointDiscoveryService.this);
                } catch (org.apache.thrift.TException e) {
                    AppLog.e(TAG, "Exception in making specific searches", e);
                }
            }
        });
    }

    /**
     * pendingSearches is always guarded by the refreshingExplorerIds lock.
     */
    public final void addPendingSearch(DiscoveryType filter, CallbackData callback, List<String> activeExplorerIds) {
        synchronized (refreshingExplorerIds) {
            pendingSearches.add(new PendingSearch(filter, callback, activeExplorerIds));
        }
    }

    /**
     * Turn on the any-account search for the specified discovery filter, unless it requests no passive channel.
     *
     * @param discoveryType discovery filter
     */
    public final void runAnyAccountSearch(DiscoveryType discoveryType) {
        // Check if only active transports are searched
        List<String> channels = discoveryType.parseChannels(discoveryType.params.get("Channels"));
        AppLog.d("FilterMatcher", String.format("isActiveSearchOnly gets channels: %s", channels), null);
        boolean isActiveSearchOnly = false;
        if (channels != null && !channels.isEmpty()) {
            // removeAll returns false only when no passive channel was requested. An empty or
            // absent channel list never counts as active only.
            isActiveSearchOnly = !channels.removeAll(DiscoveryType.PASSIVE_CHANNELS);
        }
        if (isActiveSearchOnly) {
            AppLog.d(TAG, String.format("skip passive all account search: %s", discoveryType), null);
            return;
        }

        // Looks at all stored filters, not only the one passed in.
        final boolean anyAccount = callbackStore.hasNonLocalType();
        AppLog.d(TAG, String.format("turnOnAnyAccountSearch, any account: %b", anyAccount), null);

        if (anyAccount) {
            ThreadUtils.runOnMainThread("EndpointDiscoveryService_acctOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        // anyAccount is true here, so the search runs for any account on all
                        // explorers.
                        registrar.searchAll(null, null, !anyAccount);
                    } catch (org.apache.thrift.TException e) {
                        AppLog.e(TAG, "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Get current search results for a given filter.
     *
     * @param filter Service filter parameters.
     * @return A list of current service entries.
     */
    public final List<Callback> getServicesForFilter(DiscoveryType filter) {
        String serviceName = filter.getName();
        // Without a service name, the snapshot becomes an empty list.
        if (AndroidUtils.isEmpty(serviceName)) {
            return Collections.emptyList();
        }

        // Get all matching services:
        List<DeviceServices> records = registrar.discoveryManager.merger.getServices(serviceName);
        List<Callback> list = new ArrayList<Callback>();
        List<Device> devices = new ArrayList<Device>();

        for (DeviceServices rec : records) {
            Device device = rec.device;
            // Only the first service description of each record is used.
            ServiceDescription description = rec.services.get(0);

            // Verifies that the record matches:
            SearchResult match = buildSearchResult(filter, device, Collections.<String>emptyList(), false);
            if (SearchResult.isValid(match)) {
                AppLog.d(TAG, String.format("getServicesForFilter: adding: Device: %s, Description: %s, channel: %s",
                        AndroidUtils.describe(device), description, match.requestedChannels), null);
                list.add(new Callback(device, description, match.requestedChannels));

                if (!devices.contains(device)) {
                    devices.add(device);
                }
            } else {
                AppLog.d(TAG, "getServicesForFilter: did not pass filter, uuid=" + device.uuid, null);
            }
        }

        // A failed verification is logged and the matched list is still returned.
        try {
            registrar.verifyConnectivity(devices);
        } catch (RuntimeException e) {
            AppLog.e(TAG, "Exception in verifying connectivity with registrar", e);
        }
        return list;
    }

    @Override
    public Object getRawHandle() {
        return this;
    }

    /****************************
     * Logic to notify callbacks *
     ****************************/

    public enum CallbackEvent {
        /**
         * SERVICE_UPDATE carries a snapshot; REFRESH_COMPLETE does not.
         */
        SERVICE_UPDATE,
        REFRESH_COMPLETE
    }

    /**
     * Every shown caller holds callbackStore. The list is stored by reference, so callers must not
     * change it afterwards.
     */
    public final void notifyCallbacks(DiscoveryType filter, List<Callback> list) {
        // Store the list as the current snapshot of the filter
        callbackStore.callbacksByType.put(filter, list);

        // Now invoke each listener
        CallbackEvent event = CallbackEvent.SERVICE_UPDATE;
        // The snapshot is stored even when no callback is registered for the filter.
        List<CallbackData> listeners = callbackStore.getFilters(filter);
        if (listeners.isEmpty()) {
            AppLog.w(TAG, String.format("There is no callback for filter:%s", filter), null);
            return;
        }
        AppLog.d(TAG, String.format("Listener count for %s is %d", filter, listeners.size()), null);
        for (CallbackData callback : listeners) {
            invokeCachedCallback(callback, filter, event, list);
        }
    }

}
