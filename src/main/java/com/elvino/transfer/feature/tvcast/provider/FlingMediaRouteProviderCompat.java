package com.elvino.transfer.feature.tvcast.provider;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaItemMetadata;
import androidx.mediarouter.media.MediaItemStatus;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaSessionStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import org.json.JSONObject;

import app.tvcast.fling.FlingPositionCallback;
import app.tvcast.fling.FlingSetSourceCallback;
import app.tvcast.fling.FlingStopCallback;
import calbedor.controller.PlayerDevice;
import calbedor.controller.WpControllerAdapter;
import media.player.api.MediaInfo2;
import media.player.api.Player;
import media.player.api.PlayerStatus;

/**
 * Publishes the Fire TV players that the Fling discovery finds (service id such as "amzn.thin.pl") as
 * remote playback routes, and carries out the route's media control requests on the chosen player.
 * The discovery is the WhisperPlay controller adapter (calbedor.controller.WpControllerAdapter) on the
 * WhisperLink platform: it runs while the router asks for remote playback routes.
 */
public class FlingMediaRouteProviderCompat extends MediaRouteProvider {
    private static final String TAG = "FlingRouteController";

    public final Handler fireTvHandler = new Handler(Looper.getMainLooper());
    public final String serviceId;
    private final Map<String, PlayerDevice> players = new LinkedHashMap<>();
    private boolean discovering;
    private WpControllerAdapter adapter;

    public FlingMediaRouteProviderCompat(Context context, String serviceId) {
        super(context);
        this.serviceId = serviceId;
    }

    /** The Fling discovery's report of a player (WpControllerAdapter.ControllerListener.onDeviceAdded). */
    public void onDeviceAdded(PlayerDevice device) {
        fireTvHandler.post(() -> {
            players.put(device.getId(), device);
            publishRoutes();
        });
    }

    /** The Fling discovery's report of a lost player (WpControllerAdapter.ControllerListener.onDeviceRemoved). */
    public void onDeviceRemoved(PlayerDevice device) {
        fireTvHandler.post(() -> {
            players.remove(device.getId());
            publishRoutes();
        });
    }

    /** Discovery runs while the router asks for remote playback routes; its players are dropped when it stops. */
    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        boolean wanted = request != null
                && request.getSelector().hasControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        if (wanted && !discovering) {
            discovering = true;
            adapter = new WpControllerAdapter(getContext());
            adapter.startAdapter(serviceId, new WpControllerAdapter.ControllerListener() {
                @Override
                public void onReady() {
                    Log.i(TAG, "Fling discovery ready");
                }

                @Override
                public void onDeviceRemoved(PlayerDevice device) {
                    FlingMediaRouteProviderCompat.this.onDeviceRemoved(device);
                }

                @Override
                public void onDeviceAdded(PlayerDevice device) {
                    FlingMediaRouteProviderCompat.this.onDeviceAdded(device);
                }
            });
        } else if (!wanted && discovering) {
            discovering = false;
            adapter.stopAdapter();
            adapter = null;
            players.clear();
            publishRoutes();
        }
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        PlayerDevice player = players.get(routeId);
        return player == null ? null : new FlingRouteController(this, player);
    }

    private void publishRoutes() {
        MediaRouteProviderDescriptor.Builder builder = new MediaRouteProviderDescriptor.Builder();
        for (PlayerDevice player : players.values()) {
            builder.addRoute(new MediaRouteDescriptor.Builder(player.getId(), player.getName())
                    .setDescription("Fire TV")
                    .addControlFilters(controlFilters())
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED)
                    .build());
        }
        setDescriptor(builder.build());
    }

    private static List<IntentFilter> controlFilters() {
        List<IntentFilter> filters = new ArrayList<>();
        IntentFilter play = new IntentFilter(MediaControlIntent.ACTION_PLAY);
        play.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        play.addDataScheme("http");
        play.addDataScheme("https");
        try {
            play.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        filters.add(play);
        IntentFilter control = new IntentFilter();
        control.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        for (String action : new String[] {MediaControlIntent.ACTION_SEEK, MediaControlIntent.ACTION_GET_STATUS,
                MediaControlIntent.ACTION_PAUSE, MediaControlIntent.ACTION_RESUME, MediaControlIntent.ACTION_STOP,
                MediaControlIntent.ACTION_START_SESSION, MediaControlIntent.ACTION_GET_SESSION_STATUS,
                MediaControlIntent.ACTION_END_SESSION, MediaControlIntent.ACTION_SEND_MESSAGE}) {
            control.addAction(action);
        }
        filters.add(control);
        return filters;
    }

    /** The route controller of one Fire TV player: one session, one item at a time. */
    public class FlingRouteController extends RouteController {
        public final FlingMediaRouteProviderCompat provider;
        public final PlayerDevice player;
        public MediaSessionStatus sessionStatus =
                new MediaSessionStatus.Builder(MediaSessionStatus.SESSION_STATE_INVALIDATED).build();
        public String sessionId;
        public String itemId;
        public PlayerStatus.PlaybackState state = PlayerStatus.PlaybackState.NoSource;
        public long position;
        public long duration;
        private PendingIntent itemStatusReceiver;

        private final Player.StatusListener statusListener = (status, pos) -> fireTvHandler.post(() -> {
            state = status.state;
            position = pos;
            sendItemStatus();
        });

        public FlingRouteController(FlingMediaRouteProviderCompat provider, PlayerDevice player) {
            this.provider = provider;
            this.player = player;
        }

        @Override
        public boolean onControlRequest(Intent intent, MediaRouter.ControlRequestCallback callback) {
            String action = intent.getAction();
            if (MediaControlIntent.ACTION_START_SESSION.equals(action)) {
                sessionId = UUID.randomUUID().toString();
                sessionStatus = new MediaSessionStatus.Builder(MediaSessionStatus.SESSION_STATE_ACTIVE)
                        .setTimestamp(SystemClock.elapsedRealtime()).build();
                callback.onResult(sessionResult());
            } else if (MediaControlIntent.ACTION_GET_SESSION_STATUS.equals(action)) {
                callback.onResult(sessionResult());
            } else if (MediaControlIntent.ACTION_END_SESSION.equals(action)) {
                sessionStatus = new MediaSessionStatus.Builder(MediaSessionStatus.SESSION_STATE_ENDED)
                        .setTimestamp(SystemClock.elapsedRealtime()).build();
                stop(onMain(new StopFutureListener(null)));
                callback.onResult(sessionResult());
            } else if (MediaControlIntent.ACTION_PLAY.equals(action)) {
                itemId = UUID.randomUUID().toString();
                state = PlayerStatus.PlaybackState.PreparingMedia;
                position = 0;
                duration = 0;
                itemStatusReceiver = intent.getParcelableExtra(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER);
                long start = intent.getLongExtra(MediaControlIntent.EXTRA_ITEM_CONTENT_POSITION, 0);
                player.addStatusListener(statusListener);
                player.setMediaSource(String.valueOf(intent.getData()),
                        toJson(intent.getBundleExtra(MediaControlIntent.EXTRA_ITEM_METADATA)), true, false)
                        .addCallback(onMain(new FlingSetSourceCallback(this, start, callback, itemResult())));
            } else if (MediaControlIntent.ACTION_SEEK.equals(action)) {
                seek(intent.getLongExtra(MediaControlIntent.EXTRA_ITEM_CONTENT_POSITION, 0), callback, itemResult());
            } else if (MediaControlIntent.ACTION_GET_STATUS.equals(action)) {
                getStatus(callback);
            } else if (MediaControlIntent.ACTION_PAUSE.equals(action)) {
                player.pause().addCallback(onMain(f -> answer(f, PlayerStatus.PlaybackState.Paused, callback, "Error pausing")));
            } else if (MediaControlIntent.ACTION_RESUME.equals(action)) {
                player.play().addCallback(onMain(f -> answer(f, PlayerStatus.PlaybackState.Playing, callback, "Error resuming")));
            } else if (MediaControlIntent.ACTION_STOP.equals(action)) {
                stop(onMain(new FlingStopCallback(this, callback, itemResult())));
            } else if (MediaControlIntent.ACTION_SEND_MESSAGE.equals(action)) {
                return sendMessage(intent.getExtras() == null ? new Bundle() : intent.getExtras(), callback);
            } else {
                return false;
            }
            return true;
        }

        /** FAST_FORWARD / REWIND seek relative to the current position; GET_MEDIA_INFO answers the title. */
        private boolean sendMessage(Bundle message, MediaRouter.ControlRequestCallback callback) {
            String command = message.getString("SEND_MESSAGE", "");
            if ("FAST_FORWARD".equals(command) || "REWIND".equals(command)) {
                getStatus(new FlingPositionCallback(this, callback, message.getInt(command)));
                return true;
            }
            if ("GET_MEDIA_INFO".equals(command)) {
                player.getMediaInfo().addCallback(onMain(f -> {
                    Bundle result = sessionResult();
                    try {
                        MediaInfo2 info = f.get();
                        Bundle metadata = new Bundle();
                        JSONObject json = new JSONObject(info.metadata == null ? "{}" : info.metadata);
                        metadata.putString(MediaItemMetadata.KEY_TITLE, json.optString("title", ""));
                        result.putBundle(MediaControlIntent.EXTRA_ITEM_METADATA, metadata);
                        callback.onResult(result);
                    } catch (Exception e) {
                        Log.e(TAG, "Error getting media info", e);
                        callback.onError("Error getting media info", result);
                    }
                }));
                return true;
            }
            return false;
        }

        public void seek(long newPosition, MediaRouter.ControlRequestCallback callback, Bundle extras) {
            player.seek(Player.SeekMode.Absolute, newPosition).addCallback(onMain(f -> {
                try {
                    f.get();
                    position = newPosition;
                    callback.onResult(extras);
                } catch (Exception e) {
                    Log.e(TAG, "Error seeking", e);
                    callback.onError("Error seeking", extras);
                }
            }));
        }

        public void stop(PlayerDevice.FutureListener<Void> listener) {
            player.removeStatusListener(statusListener);
            player.stop().addCallback(listener);
        }

        /** Asks the player for its state, then its position and length, and answers the item status. */
        private void getStatus(MediaRouter.ControlRequestCallback callback) {
            player.getStatus().addCallback(onMain(f -> {
                try {
                    state = f.get().state;
                    position = player.getPosition().get();
                    duration = player.getDuration().get();
                    callback.onResult(itemResult());
                } catch (Exception e) {
                    Log.e(TAG, "Error getting status", e);
                    callback.onError("Error getting status", itemResult());
                }
            }));
        }

        private void answer(Future<Void> f, PlayerStatus.PlaybackState next, MediaRouter.ControlRequestCallback callback, String error) {
            try {
                f.get();
                state = next;
                callback.onResult(itemResult());
            } catch (Exception e) {
                Log.e(TAG, error, e);
                callback.onError(error, itemResult());
            }
        }

        public MediaItemStatus getItemStatus() {
            int itemState;
            switch (state) {
                case Playing: itemState = MediaItemStatus.PLAYBACK_STATE_PLAYING; break;
                case Paused:
                case ReadyToPlay: itemState = MediaItemStatus.PLAYBACK_STATE_PAUSED; break;
                case PreparingMedia:
                case Seeking: itemState = MediaItemStatus.PLAYBACK_STATE_BUFFERING; break;
                case Finished: itemState = MediaItemStatus.PLAYBACK_STATE_FINISHED; break;
                case Error: itemState = MediaItemStatus.PLAYBACK_STATE_ERROR; break;
                default: itemState = MediaItemStatus.PLAYBACK_STATE_PENDING;
            }
            return new MediaItemStatus.Builder(itemState).setContentPosition(position)
                    .setContentDuration(duration).setTimestamp(SystemClock.elapsedRealtime()).build();
        }

        private Bundle sessionResult() {
            Bundle result = new Bundle();
            result.putString(MediaControlIntent.EXTRA_SESSION_ID, sessionId);
            result.putBundle(MediaControlIntent.EXTRA_SESSION_STATUS, sessionStatus.asBundle());
            return result;
        }

        private Bundle itemResult() {
            Bundle result = sessionResult();
            result.putString(MediaControlIntent.EXTRA_ITEM_ID, itemId);
            result.putBundle(MediaControlIntent.EXTRA_ITEM_STATUS, getItemStatus().asBundle());
            return result;
        }

        /**
         * The client's status receiver (RemotePlaybackClient) is an immutable PendingIntent, which drops a status
         * filled in on send; this provider runs in the app's process, so the status goes to that receiver as a
         * broadcast of its action.
         */
        private void sendItemStatus() {
            if (itemStatusReceiver == null) {
                return;
            }
            Intent update = new Intent("androidx.mediarouter.media.actions.ACTION_ITEM_STATUS_CHANGED")
                    .setPackage(getContext().getPackageName());
            update.putExtras(itemResult());
            getContext().sendBroadcast(update);
        }

        /** Player futures complete on the player's thread; the router's callbacks run on the main thread. */
        private <T> PlayerDevice.FutureListener<T> onMain(PlayerDevice.FutureListener<T> listener) {
            return f -> fireTvHandler.post(() -> listener.onComplete(f));
        }

        /** Ends the item once the player has stopped; a retried stop passes no callback. */
        public class StopFutureListener implements PlayerDevice.FutureListener<Void> {
            private final MediaRouter.ControlRequestCallback callback;

            public StopFutureListener(MediaRouter.ControlRequestCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onComplete(Future<Void> future) {
                try {
                    future.get();
                    state = PlayerStatus.PlaybackState.Finished;
                    sendItemStatus();
                    if (callback != null) {
                        callback.onResult(itemResult());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error stopping", e);
                    if (callback != null) {
                        callback.onError("Error stopping", itemResult());
                    }
                }
            }
        }
    }

    /** The Fling metadata JSON of a media route item: title, description, poster and subtitle. */
    static String toJson(Bundle metadata) {
        JSONObject json = new JSONObject();
        if (metadata != null) {
            try {
                json.put("type", "video");
                json.put("title", metadata.getString(MediaItemMetadata.KEY_TITLE, ""));
                json.put("description", metadata.getString(MediaItemMetadata.KEY_ARTIST, ""));
                json.put("poster", metadata.getString(MediaItemMetadata.KEY_ARTWORK_URI, ""));
                String subtitle = metadata.getString("subtitle");
                if (subtitle != null) {
                    json.put("tracks", new org.json.JSONArray().put(new JSONObject().put("src", subtitle).put("kind", "subtitles")));
                }
            } catch (Exception e) {
                Log.e(TAG, "Error building metadata", e);
            }
        }
        return json.toString();
    }
}
