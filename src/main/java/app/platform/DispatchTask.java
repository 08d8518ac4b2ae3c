/*
 * Wraps one listener callback as a Runnable so CalbeDorLifecycleManager.dispatchListener can queue
 * it on its executor. Running it calls invokeListener, which catches listener exceptions and, for
 * onReady, records the listener as ready.
 */
package app.platform;

import com.amazon.whisperplay.LifecycleListener;

	/**
	 * This task dispatches onThing() methods of the given LifecycleListener on the executor thread.
	 */
	public class DispatchTask implements Runnable {
		private final LifecycleListener listener;
		private final Exception error;
		private final CalbeDorLifecycleManager.ListenerCallback callback;
		private final CalbeDorLifecycleManager manager;
		
		DispatchTask(CalbeDorLifecycleManager manager, LifecycleListener listener, CalbeDorLifecycleManager.ListenerCallback callback, Exception error) {
			this.manager = manager;
			this.listener = listener;
			this.callback = callback;
			this.error = error;
		}
		
		@Override
		public void run() {
			CalbeDorLifecycleManager.invokeListener(manager, listener, callback, error);
		}
	}
