/*
 * Implements PlayerDevice for one discovered device by wrapping each operation in a DeviceCall and
 * submitting it, inside a DeviceCallTask, to a single-thread executor owned by that device. The
 * executor builds ControllerTask futures, so every submit returns a PlayerFuture whose callback
 * fires when the remote call finishes, and calls to one device run one at a time in submission
 * order. Status listener registration is shared with PlayerRegistry. The first listener registers
 * a callback with the remote player and puts this object in the adapters map, which StatusNotifier
 * reads to deliver updates; removing the last listener undoes both.
 */
package calbedor.controller.device;

import android.os.Build;
import android.util.Log;

import app.device.rpc.CallbackData;
import app.device.rpc.Device;
import media.player.api.MediaInfo2;
import media.player.api.Player;
import media.player.api.PlayerStatus;
import media.player.api.PlayerStatus.PlaybackState;
import media.player.api.PlayerStatus.QualityLevel;
import media.player.remote.rpc.RemotePlayer;
import media.player.remote.rpc.SimplePlayerException;
import media.player.remote.rpc.SimplePlayerMediaInfo;
import media.player.remote.rpc.ToggleState;
import media.player.remote.rpc.StreamType;
import media.player.remote.rpc.SimplePlayerStatus;
import app.util.AndroidUtils;
import calbedor.controller.PlayerDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerDeviceImpl implements PlayerDevice {
	
	// status listeners callback for this device
	public List<Player.StatusListener> statusListeners = new ArrayList<Player.StatusListener>();
	
	/**
	 * Discovery record for the remote device; its uuid is the key used in PlayerRegistry.adapters
	 * and for equality.
	 */
	public Device device;
	public ExecutorService executor;
	
	public PlayerDeviceImpl(Device device) {
		this.device = device;
		executor = new SerialExecutor();
	}
	
	/**
	 * Translates an RPC status into the app-side PlayerStatus. Any state not listed maps to Error
	 * and any condition not listed maps to Good; for example, state PAUSED with condition
	 * WARNING_BANDWIDTH becomes Paused with WarningBandwidth.
	 */
	public final PlayerStatus convertStatus(SimplePlayerStatus rpc) {
		PlayerStatus local = null;
		
    	PlayerStatus.PlaybackState p = null;
    	if (rpc.state == StreamType.NO_SOURCE)
			p = PlaybackState.NoSource;
    	else if (rpc.state == StreamType.PREPARING_MEDIA)
			p = PlaybackState.PreparingMedia;
    	else if (rpc.state == StreamType.READY_TO_PLAY)
			p = PlaybackState.ReadyToPlay;
    	else if (rpc.state == StreamType.PLAYING)
			p = PlaybackState.Playing;
    	else if (rpc.state == StreamType.PAUSED)
			p = PlaybackState.Paused;
    	else if (rpc.state == StreamType.SEEKING)
			p = PlaybackState.Seeking;
    	else if (rpc.state == StreamType.FINISHED)
			p = PlaybackState.Finished;
    	else 
			p = PlaybackState.Error;

    	QualityLevel q = null;
    	if (rpc.condition == media.player.remote.rpc.PlaybackState.ERROR_CHANNEL)
			q = QualityLevel.ErrorChannel;    	    	
		else if (rpc.condition == media.player.remote.rpc.PlaybackState.ERROR_CONTENT)
			q = QualityLevel.ErrorContent;
		else if (rpc.condition == media.player.remote.rpc.PlaybackState.WARNING_CONTENT)
			q = QualityLevel.WarningContent;
		else if (rpc.condition == media.player.remote.rpc.PlaybackState.WARNING_BANDWIDTH)
			q = QualityLevel.WarningBandwidth;
		else if (rpc.condition == media.player.remote.rpc.PlaybackState.ERROR_UNKNOWN)
			q = QualityLevel.ErrorUnknown;    	 
		else 
			q = QualityLevel.Good;    	    		    	
    	
		local = new PlayerStatus(p, q);		
		// Mute and volume are copied only when their issetFlags entries are true, so mutedSet and
		// volumeSet tell consumers whether the remote sent them.
		if (rpc.issetFlags[0]) {
			local.muted = rpc.mute;
			local.mutedSet = true;
		}
		if (rpc.issetFlags[1]) {
			local.volume = rpc.volume;
			local.volumeSet = true;
		}

		return local;
	}
	
	/**
	 * One remote operation run against an already connected RemotePlayer; DeviceCallTask supplies
	 * the client and turns SimplePlayerException into Java exceptions.
	 */
	public interface DeviceCall<T> {
		public T invoke(RemotePlayer client) throws SimplePlayerException;
	}

	/**
	 * A FutureTask that also carries one completion callback. SerialExecutor creates one for every
	 * submit, which is what makes the PlayerFuture casts in this class valid.
	 */
	public class ControllerTask<T> extends FutureTask<T> implements PlayerFuture<T> {
		public FutureListener<T> listener;
		
		public ControllerTask(Callable<T> cb) {
			  super(cb);
		}
		public ControllerTask(Runnable r, T res) {
			  super(r, res);
		}
		
		@Override
		synchronized public void addCallback(FutureListener<T> cb) {
			if(isDone()) {
				cb.onComplete(this);
			} else {
				listener = cb;				
			}
		}
		@Override
		synchronized public void done() {
			if(listener != null) {
				listener.onComplete(this);				
			}
		}		
	}
	public class SerialExecutor extends ThreadPoolExecutor {
		public SerialExecutor() {			
			// One core thread and one maximum thread with an unbounded queue: tasks never run in
			// parallel, and submit does not reject for lack of capacity while the pool is running.
			super(1, 1, 0L, TimeUnit.MILLISECONDS,									
					new LinkedBlockingQueue<Runnable>());
		}
		@Override
		public void finalize() {
			shutdown();
		}
		@Override
		public <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
			return new ControllerTask<T>(callable);
		}
		@Override
		public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
			return new ControllerTask<T>(runnable, value);
		}
	}

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<PlayerStatus> getStatus() {
		DeviceCall<PlayerStatus> call = new DeviceCall<PlayerStatus>() {
			@Override
			public PlayerStatus invoke(RemotePlayer client) throws SimplePlayerException {
			    SimplePlayerStatus rpc = client.getStatus();	                    			    	
			    
			    // Convert into app side API
			    return convertStatus(rpc);
			}};
		// The raw cast relies on SerialExecutor.newTaskFor; Future.get reports a failed call as an
		// ExecutionException wrapping the exception thrown by DeviceCallTask.
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot get Status from media device"));
	}

	

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<Void> sendCommand(final String command) {
		DeviceCall<Void> call = new DeviceCall<Void>() {
			@Override
			public Void invoke(RemotePlayer client) throws SimplePlayerException {
				client.sendCommand(command);
				return null;
			}};
		// As with every queued operation, errors surface through the future as an IOException with
		// this message, unless the remote reports INVALID or FAILED.
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Error sending command"));
	}

	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if(other instanceof PlayerDevice) {
			result = device.uuid.equals(((PlayerDevice)other).getId());
		}
		return result;
	}

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<Long> getDuration() {
		DeviceCall<Long> call = new DeviceCall<Long>() {
			@Override
			public Long invoke(RemotePlayer client) throws SimplePlayerException {
				return client.getDuration();
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot get Duration from media device"));
	}

	@Override
	public String getName() {
		return device.friendlyName;
	}

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<Long> getPosition() {
		DeviceCall<Long> call = new DeviceCall<Long>() {
			@Override
			public Long invoke(RemotePlayer client) throws SimplePlayerException {
				return client.getPosition();
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot get Position from media device"));
	}

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<Double> getVolume() {
		DeviceCall<Double> call = new DeviceCall<Double>() {
			@Override
			public Double invoke(RemotePlayer client) throws SimplePlayerException {
				return client.getVolume();
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot get Volume from media device"));
	}

	@Override
	public int hashCode() {
		return device.uuid.hashCode();
	}

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<Boolean> isMute() {
		DeviceCall<Boolean> call = new DeviceCall<Boolean>() {
			@Override
			public Boolean invoke(RemotePlayer client) throws SimplePlayerException {
				return client.isMute();
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot get Mute from media device"));
	}

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<Void> pause() {
		DeviceCall<Void> call = new DeviceCall<Void>() {
			@Override
			public Void invoke(RemotePlayer client) throws SimplePlayerException {
				client.pause();
				return null;
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot pause media device"));
	}

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<Void> play() {
		DeviceCall<Void> call = new DeviceCall<Void>() {
			@Override
			public Void invoke(RemotePlayer client) throws SimplePlayerException {
				client.play();
				return null;
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot play media device"));
	}

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<Void> stop() {
		DeviceCall<Void> call = new DeviceCall<Void>() {
			@Override
			public Void invoke(RemotePlayer client) throws SimplePlayerException {
				client.stop();
				return null;
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot stop media device"));
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(device.friendlyName);
		result.append(" (");
		result.append(device.uuid);				
		result.append("");
		return result.toString();
	}

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<Boolean> isMimeTypeSupported(
			final String mimeType) {
		// Validate args
        if (mimeType == null)
            throw new NullPointerException("mimeType is null");  
		
		// The null check above throws on the caller's thread before anything is queued; the remote
		// answer arrives through the future.
		DeviceCall<Boolean> call = new DeviceCall<Boolean>() {
			@Override
			public Boolean invoke(RemotePlayer client) throws SimplePlayerException {
				return client.isMimeTypeSupported(mimeType);
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot determine if MimeType is supported on media device"));
	}

	@Override
	public calbedor.controller.PlayerDevice.PlayerFuture<MediaInfo2> getMediaInfo() {
		DeviceCall<MediaInfo2> call = new DeviceCall<MediaInfo2>() {
			@Override
			public MediaInfo2 invoke(RemotePlayer client) throws SimplePlayerException {
				SimplePlayerMediaInfo rpc = client.getMediaInfo();
				// Copies the source, metadata and extra fields of the RPC result into the app-side
				// MediaInfo2.
				return new MediaInfo2(rpc.source, rpc.metadata, rpc.extra);
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot get Media info from media device"));
	}

	@Override
	public PlayerFuture<Void> removeStatusListener(Player.StatusListener listener) {
		PlayerFuture<Void> ret = null;
		final Player.StatusListener listenerToBeRemoved = listener;
		CallbackData callback = null;
		
		// The local list is updated at once on the caller's thread, whereas remote deregistration
		// only happens once the list becomes empty.
		statusListeners.remove(listenerToBeRemoved);
		callback = PlayerRegistry.getCallbackData();					
		
		if(statusListeners.isEmpty()) {
			if(callback != null) {	
				final CallbackData cb = callback;
				final Device temp = device;

				// remove the handler for this device from the map
				Log.i("WPControllerAdapter", "unregisterHandlerForDevice - Removing device from the map");
				// Removed from the map before the remote call is queued, so StatusNotifier stops
				// delivering to this device at once and a later addStatusListener registers the
				// callback again.
				PlayerRegistry.adapters.remove(temp.uuid);
				
				DeviceCall<Void> call = new DeviceCall<Void>() {
					@Override
					public Void invoke(RemotePlayer client) {
						String msg = "removeStatusListener" 
								+ " - connected, calling client" 
								+ client;
						client.removeStatusCallback(cb);
						return null;
					}};
				// Queued behind earlier calls for this device, so it runs after any pending
				// addStatusListener registration.
				ret = (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot remove StatusListener"));					
			} else {
				// With no callback data there is nothing to deregister remotely, so a task is run
				// inline to return an already completed future.
				ControllerTask<Void> temp = new ControllerTask<Void>(new Runnable() {
					public void run() {}
				}, null);
				temp.run();
				ret = temp;
			}
		} else {
			//Since this is not the last listener,
			//There is no need to make any remote call.
			//A NoOp future can simply be returned.

			ControllerTask<Void> temp = new ControllerTask<Void>(new Runnable() {
				public void run() {}
			}, null);
			temp.run();
			ret = temp;
		}
		
		return ret;
	}

	@Override
	public String getId() {
		return device.uuid;
	}

	@Override
	public PlayerFuture<Void> setVolume(final double volume) {
		DeviceCall<Void> call = new DeviceCall<Void>() {
			@Override
			public Void invoke(RemotePlayer client) throws SimplePlayerException {
				client.setVolume(volume);
				return null;
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot set Volume on media device"));
	}

	@Override
	public PlayerFuture<Void> setMute(final boolean mute) {
		DeviceCall<Void> call = new DeviceCall<Void>() {
			@Override
			public Void invoke(RemotePlayer client) throws SimplePlayerException {
				client.setMute(mute);
				return null;
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot set Mute on media device"));
	}

	@Override
	public PlayerFuture<Void> seek(final Player.SeekMode mode, final long pos) {
		DeviceCall<Void> call = new DeviceCall<Void>() {
			@Override
			public Void invoke(RemotePlayer client) throws SimplePlayerException {
				// Absolute seeks are sent as ToggleState.DISABLED and every other mode as
				// ToggleState.ENABLED, with pos passed unchanged.
				client.seek(mode == Player.SeekMode.Absolute ? ToggleState.DISABLED : ToggleState.ENABLED, pos);
				return null;
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot seek on media device"));
	}

	@Override
	public PlayerFuture<Void> setMediaSource(final String mediaLoc, final String mediaType, final boolean autoplay, final boolean loopback) {
		// Validate args
        if (mediaLoc == null)
            throw new NullPointerException("mediaLoc is null");  
		
		// Only mediaLoc is checked for null, on the caller's thread; mediaType is passed to the
		// remote as given.
		DeviceCall<Void> call = new DeviceCall<Void>() {
			@Override
			public Void invoke(RemotePlayer client) throws SimplePlayerException {
				
				// Builds a JSON description of this app and phone, which is sent as the last
				// argument of setMediaSource.
				JSONObject appInfo = new JSONObject();
				try {
					appInfo.put("Manufacturer", Build.MANUFACTURER);
					appInfo.put("DeviceModel", Build.MODEL);
					appInfo.put("OSVersion", "Android-" + Build.VERSION.RELEASE);
					appInfo.put("PackageName", "Android-" + PlayerRegistry.packageName);
					appInfo.put("FlingSDKVersion", "Android-" + "1.3.5");
					appInfo.put("Uuid", AndroidUtils.getLocalDeviceId());
				} catch (JSONException e) {
					// A JSON error is only logged, and whatever fields were already put are still
					// sent.
					Log.e("PlayerDeviceImpl", "setMediaSource info error");
				}
				client.setMediaSource(mediaLoc, mediaType, autoplay, loopback, appInfo.toString());
				return null;
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot set Url on media device"));
	}

	@Override
	public PlayerFuture<Void> setStyleData(String styleJson) {
		// Checked before queuing, so a null argument fails on the caller's thread rather than
		// inside the future.
		if (styleJson == null)
			throw new NullPointerException("styleJson is null");  
		
		final String fstyleJson = styleJson;
		
		DeviceCall<Void> call = new DeviceCall<Void>() {
			@Override
			public Void invoke(RemotePlayer client) throws SimplePlayerException {
				client.setPlayerStyle(fstyleJson);
				return null;
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot set style data on media device"));
	}

	@Override
	public PlayerFuture<Void> addStatusListener(Player.StatusListener listener) {
		PlayerFuture<Void> ret = null;
		final Player.StatusListener listenerToBeAdded = listener;
		CallbackData callback = null;

		// look up the callback data only if this device is not registered yet
		if(PlayerRegistry.adapters.containsKey(device.uuid)) {
			Log.i("WPControllerAdapter", "registerHandlerForDevice - already registered");
			// The callback is registered with the remote player already, only track the listener
			statusListeners.add(listenerToBeAdded);
		} else {
			Log.i("WPControllerAdapter", "registerHandlerForDevice - getting from processor");
			callback = PlayerRegistry.getCallbackData();	
		}

		String m = "addStatusListener - cb:" + callback;				
		// Null here means either that the device is already in the map, where the listener was
		// stored above, or that no callback data was available, in which case the listener is not
		// stored at all.
		if(callback != null) {
			final CallbackData cb = callback;
			DeviceCall<Void> call = new DeviceCall<Void>() {
				@Override
				public Void invoke(RemotePlayer client){
					String msg = "addStatusListener" 
							+ " - connected, calling client" 
							+ client; 
					client.addStatusCallback(cb);

					// Runs only after addStatusCallback has returned without throwing, so a failed
					// registration leaves both the map and the listener list unchanged.
					PlayerRegistry.adapters.put(device.uuid, PlayerDeviceImpl.this);
					
					// The callback is registered with the remote player, now track the listener
					statusListeners.add(listenerToBeAdded);
					return null;
				}};
			// The map entry that StatusNotifier reads is only added inside this call, so status
			// updates for this device start once this future completes.
			ret = (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Cannot add StatusListener"));
		} else {
			// No callback data to register: return a completed NoOp future
			ControllerTask<Void> temp = new ControllerTask<Void>(new Runnable() {
				public void run() {}
			}, null);

			temp.run();
			ret = temp;
		}

		return ret;
	}

	@Override
	public PlayerFuture<Void> setUpdateInterval(final long interval) {
		DeviceCall<Void> call = new DeviceCall<Void>() {
			@Override
			public Void invoke(RemotePlayer client) throws SimplePlayerException {
				// Enforce a minimum update interval of 1000
				if(interval < 1000) {
					// The interval is sent through setPosition; for example, 250 is raised to 1000
					// while 5000 is sent unchanged.
					client.setPosition(1000L);					
				} else {
					client.setPosition(interval);					
				}
				return null;
			}};
		return (PlayerFuture) executor.submit(new DeviceCallTask(this, call, "Error setting update interval"));
	}

}
