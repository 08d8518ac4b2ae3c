/*
 * Keeps a single, reference-counted connection to the platform alive for as long as at least one
 * LifecycleListener is registered. Adding the first distinct listener posts a StartTask that binds
 * through WhisperLinkManager and moves to STARTING. platformListener callbacks then post ready or
 * not-ready tasks, and onServiceDiscoveryReady moves to STARTED and notifies every listener.
 * Removing the last listener schedules a non-forced shutdown after tearDownDelay, which tears down
 * only if no listener has been added since. Listener changes, state changes and group
 * notifications are posted through ThreadUtils.runOnMainThread and guarded by lock, while
 * single-listener callbacks go through executor.
 */
package app.platform;

import android.content.Context;
import android.content.Intent;

import com.amazon.whisperplay.LifecycleListener;
import com.amazon.whisperplay.LifecycleManager;
import com.amazon.whisperplay.WPFatalException;

import app.service.core.CalbeDorServer;
import app.service.core.platform.PlatformListener;
import app.service.core.platform.WhisperLinkManager;
import app.support.AppLog;
import app.support.ThreadUtils;
import endpoint.json.ConnectionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class CalbeDorLifecycleManager implements LifecycleManager {
	public static class InstanceHolder {
		/**
		 * Holder idiom: the instance is created on first access to InstanceHolder, and the private
		 * constructor keeps it the only one.
		 */
		public static final CalbeDorLifecycleManager instance = new CalbeDorLifecycleManager();	
	}
	
	/**
	 * STOPPED moves to STARTING when bind succeeds and to UNRECOVERABLE_ERROR when it fails.
	 * onServiceDiscoveryReady moves it to STARTED, and a platform disconnect drops it back to
	 * STARTING. ShutDownTask returns any other state to STOPPED, which is the only state StartTask
	 * will start from.
	 */
	enum State {
		STOPPED("STOPPED"),//
		STARTING("STARTING"),//
		STARTED("STARTED"),//
		UNRECOVERABLE_ERROR("UNRECOVERABLE_ERROR");
		
		private final String label;
		private State(String label) {
			this.label = label;
		}
		
		@Override
		public String toString() {
			return label;
		}
	}
	
	enum ListenerCallback {
		onCreate,//
		onReady,//
		onNotReady,//
		onDestroy;
	}
	
	private static final String LOG_TAG = "CalbeDorImpl";
	
	/**
	 * Ten seconds expressed in milliseconds, so 10000, and it is later scheduled with
	 * TimeUnit.MILLISECONDS.
	 */
	private long tearDownDelay = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);
	
	private Object lock = new Object();
	/**
	 * Volatile because PlatformReadyTask and the listener tasks also read it outside lock.
	 */
	volatile State state = State.STOPPED;
	
	private final Runnable delayedShutDownTask = new DelayedShutDownTask();
	/**
	 * Counts distinct registered listeners. It rises only when addIfAbsent adds a listener, falls
	 * only when remove succeeds, and ShutDownTask resets it to 0.
	 */
	private int refCount = 0;
	/**
	 * Set when refCount goes from 0 to 1, so the next onServiceDiscoveryReady sends onCreate once;
	 * reconnects after that send only onReady.
	 */
	private volatile boolean pendingCreate = false;
	private CopyOnWriteArrayList<LifecycleListener> listeners = new CopyOnWriteArrayList<LifecycleListener>();
	/**
	 * Filled by invokeListener on onReady, so that removal and shutdown send onNotReady only to
	 * listeners that were actually told they were ready.
	 */
	private Set<LifecycleListener> readyListeners = Collections.synchronizedSet(new HashSet<LifecycleListener>());
	/**
	 * Runs the per-listener DispatchTask callbacks; group notifications go through invokeListeners
	 * instead.
	 */
	private ExecutorService executor = ThreadUtils.createSinglePool("WPLifecycle");
	
	private Context context;
	
	DiscoveryManagerImpl discoveryManager;
	HostingManagerImpl hostingManager;
	ServiceSession accessor;
	
	@Override
	public void addListener(Context context, LifecycleListener listener) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		if (listener == null) {
			throw new IllegalArgumentException("LifecycleListener cannot be null");
		}
		// Overwritten on every call, so StartTask binds with the context from the most recent
		// addListener.
		this.context = context;
		// Registration is deferred to a posted task so it runs in sequence with start, shutdown
		// and removal tasks.
		ThreadUtils.runOnMainThread(LOG_TAG + "_addLsn", new AddListenerTask(listener));
	}

	@Override
	public void removeListener(LifecycleListener listener) {
		ThreadUtils.runOnMainThread(LOG_TAG + "_remLsn", new RemoveListenerTask(listener));
	}

	@Override
	public void setMobileConnectionAllowed(Context ctx, boolean isAllowed) {
		if (ctx == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		AppLog.info3(LOG_TAG, "isMobileConnectionAllowed set to " + isAllowed + " " + ctx.getPackageName(), null);
        Intent in = new Intent("com.amazon.whisperplay.intent.mobile");
        in.putExtra("com.amazon.whisperplay.intent.mobile.extra", isAllowed);
        // Restricts the broadcast to the caller's own package.
        in.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(in);
	}

	@Override
	public void setTearDownDelay(long delay) {
		// Zero is allowed and schedules the shutdown with no delay.
		if (delay < 0) {
			throw new IllegalArgumentException("Tear down delay value should be 0 or larger");
		}
		// Read only when RemoveListenerTask schedules a shutdown, so shutdowns that are already
		// scheduled keep their old delay.
		this.tearDownDelay = delay;
		AppLog.debug(LOG_TAG, String.format("new tear down delay set to %d", delay), null);
	}

	@Override
	public void shutDown() {
		// Forced, so teardown happens even with listeners registered; each of them gets onDestroy
		// with a null error.
		requestShutDown(true, null);
	}
	
	/**
	 * Posts a shut down request to the main thread.
	 * @param forced If true, lifecycle manager will be shut down even if listeners are still registered. 
	 */
	void requestShutDown(boolean forced, Exception error) {
		ThreadUtils.runOnMainThread(LOG_TAG + "_shutDn", new ShutDownTask(forced, error));
	}
	
	/**
	 * Runs a non-forced shut down once the tear down delay has passed.
	 */
	private class DelayedShutDownTask implements Runnable {
		@Override
		public void run() {
			AppLog.debug(LOG_TAG, "running delayed shut down...", null);
			// Non-forced: if a listener was added during the delay, ShutDownTask sees a non-empty
			// list and leaves the platform running.
			requestShutDown(false, null);
		}
		
	}
	
	/**
	 * This task invokes the given callback on all given LifecycleListeners.
	 */
	private class InvokeListenersTask implements Runnable {
		@SuppressWarnings("rawtypes")
		private final Collection listeners;
		private final Exception error;
		private final ListenerCallback callback;
		
		@SuppressWarnings("rawtypes")
		InvokeListenersTask(Collection listeners, ListenerCallback callback, Exception error) {
			this.listeners = listeners;
			this.callback = callback;
			this.error = error;
		}
		
		@Override
		public void run() {
			AppLog.debug(LOG_TAG, String.format("invokeListeners: callback function: %s, Listeners: %s", callback, listeners), null);
			@SuppressWarnings("unchecked")
			Iterator<LifecycleListener> it = listeners.iterator();
			while (it.hasNext()) {
				invokeListener(CalbeDorLifecycleManager.this, it.next(), callback, error);
			}
		}
	}
	
	/**
	 * This task binds to the platform on the main thread.
	 * Listeners are notified once the platform is ready.
	 */
	private class StartTask implements Runnable {
		@Override
		public void run() {
			synchronized (lock) {
				// Repeated start requests are no-ops.
				if ((state == State.STARTED) || (state == State.STARTING)) {
					AppLog.debug(LOG_TAG, "CalbeDor already started", null);
					return;
				}
				// Only UNRECOVERABLE_ERROR gets here, so a shutdown has to reset the state to
				// STOPPED before another start can happen.
				if (state != State.STOPPED) {
					AppLog.warn(LOG_TAG, "CalbeDor is not stopped. Cannot start CalbeDor.", null);
					return;
				}

				// Created lazily and kept across restarts, except discoveryManager, which
				// ShutDownTask nulls so the next start builds a new one.
				if (discoveryManager == null) {
					discoveryManager = new DiscoveryManagerImpl(CalbeDorLifecycleManager.this);
				}
				if (hostingManager == null){
					hostingManager = new HostingManagerImpl();
				}
				if (accessor == null) {
					accessor = new ServiceSession(CalbeDorLifecycleManager.this);
				}
				//try starting up the platform first
				AppLog.debug(LOG_TAG, "start with platformListener:" + platformListener +";"+ this, null);
				// A successful bind only requests a connection. Listeners hear nothing until
				// onConnected, PlatformReadyTask and then onServiceDiscoveryReady.
				if (WhisperLinkManager.bind(context, platformListener)) {
					state = State.STARTING; //nothing else to do until the platform connects 					
				} else {
					state = State.UNRECOVERABLE_ERROR;
					// Bind failure skips onNotReady: every listener gets onDestroy carrying a
					// fatal exception.
					invokeListeners(listeners, ListenerCallback.onDestroy, new WPFatalException("Cannot start CalbeDor"));
				}
			}
		}
	}
	
	private class ShutDownTask implements Runnable {
		private final boolean forced;
		private final Exception error;
		
		ShutDownTask(boolean forced, Exception error) {
			this.forced = forced;
			this.error = error;
		}
		
		@Override
		public void run() {
			synchronized (lock) {
				if (state == State.STOPPED) {
					AppLog.debug(LOG_TAG, "CalbeDor already stopped", null);
					return;
				}
				// A non-forced request, such as one from DelayedShutDownTask, proceeds only when
				// no listener is registered.
				if (forced || listeners.isEmpty()) {
					AppLog.debug(LOG_TAG, "shutDown", null);
					refCount = 0;
					// onNotReady goes to ready listeners before onDestroy goes to all of them.
					// Copies are taken because both collections are cleared right away while the
					// notifications run later.
					invokeListeners(new HashSet<LifecycleListener>(readyListeners), ListenerCallback.onNotReady, null);
					readyListeners.clear();
					invokeListeners(new ArrayList<LifecycleListener>(listeners), ListenerCallback.onDestroy, error);
					listeners.clear();
					
					if (discoveryManager != null) {
						discoveryManager.reset();
						discoveryManager = null;
					}
					if (hostingManager != null) {
						// The hostingManager itself is kept; only its services are stopped.
						hostingManager.stopAllServices();
					}
					ConnectionManager.Holder.INSTANCE.unregister();
					
					AppLog.debug(LOG_TAG, "shutDown with platformListener:" + platformListener +";"+ this, null);
					
					// Unbinds with the same platformListener object that StartTask bound with.
					WhisperLinkManager.unbind(platformListener);
					state = State.STOPPED;
				} else {
					AppLog.debug(LOG_TAG, "There is LifecycleListener, skip shut down", null);
				}
				
			}
		}
	}
	
	/**
	 * This task runs when a LifecycleListener is about to be removed
	 */
	private class RemoveListenerTask implements Runnable {
		private final LifecycleListener listener;
		
		RemoveListenerTask(LifecycleListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void run() {
			// A listener that was never added is ignored and leaves refCount unchanged.
			if (!listeners.remove(listener)) {
				AppLog.warn(LOG_TAG, "Listener has never been added.", null);
				return;
			}
			
			// Both callbacks are queued on executor in order, so onNotReady, if sent at all, comes
			// before onDestroy.
			if (readyListeners.remove(listener)) {
				dispatchListener(listener, ListenerCallback.onNotReady, null);
			}
			dispatchListener(listener, ListenerCallback.onDestroy, null);
			
			synchronized (lock) {
				refCount -= 1;
				AppLog.debug(LOG_TAG, String.format("removeListener, refCount:%d", refCount), null);
				
				// Example: with two listeners refCount is 2. Removing one leaves 1 and schedules
				// nothing; removing the second reaches 0 and schedules DelayedShutDownTask after
				// tearDownDelay, 10000 ms by default.
				if (refCount == 0) {
					long delay = tearDownDelay;
					Runnable task = delayedShutDownTask;
					ThreadUtils.mainThreadPool.schedule(ThreadUtils.wrapTimed(LOG_TAG + "delayShutDn", task, 
							"WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_", delay, 0),
							delay, TimeUnit.MILLISECONDS);
					AppLog.debug(LOG_TAG, String.format("scheduled shut down with delay %d", delay), null);
				}
			}
		}
		
	}
	
	/**
	 * This task runs when a new LifecycleListener is added 
	 */
	private class AddListenerTask implements Runnable {
		private final LifecycleListener listener;
		
		AddListenerTask(LifecycleListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void run() {
			// Duplicates are rejected, so refCount counts distinct listeners.
			if (!listeners.addIfAbsent(listener)) {
				AppLog.warn(LOG_TAG, "Listener is already added.", null);
				return;
			}
			
			synchronized(lock) {
				refCount += 1;
				AppLog.debug(LOG_TAG, "addListener, refCount:" + refCount, null);		
				
				// Only the first listener triggers a start; pendingCreate makes sure onCreate goes
				// out with the next ready broadcast.
				if (refCount == 1) {
					pendingCreate = true;
					ThreadUtils.runOnMainThread(LOG_TAG + "_start", new StartTask());
				}
				
				// When already STARTED, the broadcast has already happened, so this listener gets
				// onCreate and then onReady directly. In other states it is reached later by the
				// broadcast in onServiceDiscoveryReady.
				if (state == State.STARTED) {
					dispatchListener(listener, ListenerCallback.onCreate, null);
					dispatchListener(listener, ListenerCallback.onReady, null);
				}
			}				
		}
	}
	
	private void dispatchListener(LifecycleListener listener, ListenerCallback callback, Exception error) {
		executor.execute(new DispatchTask(this, listener, callback, error));
	}
	
	private void invokeListeners(Collection<LifecycleListener> listeners, ListenerCallback callback, Exception error) {
		ThreadUtils.runOnMainThread(LOG_TAG + "_invkLsn", new InvokeListenersTask(listeners, callback, error));
	}
	
	/**
	 * Exceptions thrown by a listener are logged and swallowed, so one failing listener does not
	 * stop an InvokeListenersTask loop over the others.
	 */
	static void invokeListener(CalbeDorLifecycleManager manager, LifecycleListener listener, ListenerCallback callback, Exception error) {
		AppLog.debug(LOG_TAG, String.format("invokeListener: callback function: %s, Listener: %s", callback, listener), null);
		try {
			switch (callback) {
				case onCreate:
					listener.onCreate();
					break;
				case onReady:
					// Recorded before the call, so the listener counts as ready even if onReady
					// throws.
					manager.readyListeners.add(listener);
					listener.onReady();
					break;
				case onNotReady:
					listener.onNotReady();
					break;
				case onDestroy:
					listener.onDestroy(error);
					break;					
			}
		} catch (Exception e) {
			AppLog.error(LOG_TAG, "LifecycleListener error", e);
		}
	}
	
	private CalbeDorLifecycleManager() {		
		state = State.STOPPED;
	}
	
	/**
	 * The same instance is passed to bind and unbind.
	 */
	private PlatformListener platformListener = new PlatformListener () {

		@Override
		public void onConnected() {
			AppLog.info3(LOG_TAG, "onConnected", null);
			onPlatformReady();
		}

		@Override
		public void onDisconnected() {
			AppLog.info3(LOG_TAG, "onDisconnected", null);
			onPlatformNotReady();
		}
		
		@Override
		public void onStateChanged(int arg0) {
			AppLog.info3(LOG_TAG, "onConnectFailed", null);
			// Any state change is treated as a failed connection: a forced shutdown whose fatal
			// exception reaches every listener's onDestroy. The argument is ignored.
			requestShutDown(true, new WPFatalException("Cannot start CalbeDor"));
		}
		
		@Override
		public void onError(int arg0) {
			AppLog.info3(LOG_TAG, "onDisconnectFailed", null);			
			// Handled the same way as a disconnect.
			onPlatformNotReady();
		}
	};	
	
	private class PlatformNotReadyTask implements Runnable {
		@Override
		public void run() {
			synchronized (lock) {
				// Late disconnects after shutdown or a failed bind are dropped; otherwise the
				// state falls back to STARTING to wait for a reconnect.
				if ((state == State.STOPPED) || (state == State.UNRECOVERABLE_ERROR)) {
					AppLog.warn(LOG_TAG, "Platform not ready after WP shut down. Ignoring...", null);
					return;
				}
				state = State.STARTING;
			}
			if (discoveryManager != null) {
				discoveryManager.onPlatformNotReady();
			}
			if (hostingManager != null) {
				AppLog.debug("HostingManagerImpl", "onPlatformNotReady", null);
				// Stops every started server and empties the map, while the hostingManager itself
				// is kept.
				for (CalbeDorServer server : hostingManager.services.values()) {
					if (server.started) {
						server.stopDefault();
					}
				}
				hostingManager.services.clear();
			}
			// listeners is a CopyOnWriteArrayList, so the loop walks a snapshot taken when the
			// iterator is created.
			invokeListeners(listeners, ListenerCallback.onNotReady, null);
		}
	}
	
	private class PlatformReadyTask implements Runnable {
		@Override
		public void run() {
			if (state == State.STOPPED) {
				AppLog.warn(LOG_TAG, "Platform ready after WP shut down. Ignoring...", null);
				return;
			}		
			
			ConnectionManager conn = ConnectionManager.Holder.INSTANCE; 
			// Registers the ConnectionManager singleton; ShutDownTask calls unregister on the same
			// instance.
			PlatformManager.peekInstance().registerListener(conn);
			
			if (discoveryManager != null) {
				AppLog.debug(LOG_TAG, "invoking Discovery onPlatformReady", null);
				discoveryManager.onPlatformReady();
			}
		}
	}
	
	void onServiceDiscoveryReady() {
		AppLog.debug(LOG_TAG, "onServiceDiscoveryReady", null);

		synchronized (lock) {
			if (state == State.STOPPED) {
				AppLog.warn(LOG_TAG, "Platform ready after WP shut down. Ignoring...", null);
				return;
			}
			// STARTED is set only here, after discovery reports ready, not when the platform first
			// connects.
			state = State.STARTED;
			
			if (pendingCreate) {
				// onCreate is posted before onReady, so listeners receive them in that order.
				invokeListeners(listeners, ListenerCallback.onCreate, null);
				pendingCreate = false;
			}
			invokeListeners(listeners, ListenerCallback.onReady, null);
		}
	}
	
	private void onPlatformReady() {		
		AppLog.debug(LOG_TAG, "onPlatformReady", null);
		// Posted so that it runs in sequence with the other lifecycle tasks.
		ThreadUtils.runOnMainThread(LOG_TAG + "_rdy", ((Runnable) new PlatformReadyTask())); 
	}
	
	private void onPlatformNotReady() {		
		AppLog.debug(LOG_TAG, "onPlatformNotReady", null);
		ThreadUtils.runOnMainThread(LOG_TAG + "_notRdy", new PlatformNotReadyTask());
	}	
}
