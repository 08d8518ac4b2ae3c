package player.exo.source;

import android.content.Context;
import android.net.Uri;

import app.common.util.CommonUtilsKt;
import e.k.a.c.l1.v_2;
import encrypt.EncryptInfo;
import player.core.PlayerStateCallback;
import player.exo.PlayerController;
import app.player.qt.CacheFactory;
import app.player.qt.InfoListener;
import player.core.model.MediaInfo2;
import player.media.callback.ExtractorCallback;
import app.log2.Logger2;

import java.util.List;
import java.util.Map;

/**
 * Feeds sniffer and extractor events to an optional delegate and to the player's state callback,
 * and builds the HTTP source chain whose httpDataSource the sniff path reads back.
 */
public class ExoMediaSource implements e.k.a.c.d1.x.g, ExtractorCallback {

	public e.k.a.c.d1.x.g delegate;
    public boolean sniffed = false;
    public boolean encrypted = false;
    public CacheFactory sniffListener;
    public Uri uri;
    public InfoListener eventListener;
    public HttpSource httpDataSource;

    /**
     * Each call runs createHttpSource, which replaces httpDataSource; the cache wrapper is added
     * only when init is true and the cache holder returns a cache.
     */
    public final e.k.a.c.l1.n_2.a createMediaSource(Context context, boolean init, Map<String, String> headers) {
        if (init) {
            e.k.a.c.l1.c0.c cache = CacheHolder.getInstance(context).getCache();
            if (null != cache) {
                return new CachingSource(cache, createHttpSource(context, headers), 2);
            }
        }
        return createHttpSource(context, headers);
    }
	@Override
	public boolean a(String s, long l) {
        Logger2.log("ExoMediaSource", "onSniffer brand=" + s + "--available="+l);
        if (null != delegate) {
            delegate.a(s, l);
        }
        // Non-network URIs never take the encrypted path, but the delegate has already been
        // notified.
        if (null != uri && !CommonUtilsKt.isNetworkUrl(uri.getScheme())) {
            return false;
        }
        // the last 12 characters of the brand carry the encryption flag
        if (s != null && s.length() > 12 && CommonUtilsKt.isEncryptedFlag(s.substring(s.length() - 12))) {
            // Relies on createHttpSource having run first, since httpDataSource is only assigned
            // there.
            EncryptedHttpSource source = httpDataSource.dataSource;
            EncryptInfo encryptInfo = null;
            try {
                // Without a dataSpec no index is built and no callback fires, yet the sniff still
                // reports the stream as encrypted.
                if (source.dataSpec != null) {
                    source.initIndex(l);
                    source.a(source.dataSpec);
                    encryptInfo = source.encryptInfo;
                }
            } catch (v_2.c ex) {
                e.k.a.c.m1.o_2.b("DefaultHttpDataSourceX", "initEncryptIndex error=" + ex.toString());
            }
            if(null != encryptInfo) {
                if (null != sniffListener) {
                    // Assumes sniffListener is a PlayerController.CacheFactoryAdapter; any other
                    // implementation throws ClassCastException.
                    PlayerStateCallback callback = ((PlayerController.CacheFactoryAdapter) sniffListener).this$0.stateCallback;
                    if (callback != null) {
                        callback.onEncryptInfo(encryptInfo);
                    }
                }

            }
            sniffed = true;
            return true;
        }
        return false;
	}

    @Override
    public boolean w() {
        return encrypted;
    }

    @Override
    public boolean c(String s) {
        Logger2.log("ExoMediaSource", "isEncryption");
        // Same rule as the sniff path: the flag is read from the last 12 characters, so brands of
        // 12 or fewer characters are never encrypted.
        if (null == s || s.length() <= 12) {
            return false;
        }
        String flag = s.substring(s.length() - 12);
        return CommonUtilsKt.isEncryptedFlag(flag);
    }

    @Override
    public boolean d() {
        boolean s= false;
        if (eventListener != null) {
            // Assumes eventListener is a PlayerController.InfoAdapter; false when there is no
            // listener or no state callback.
            PlayerStateCallback callback = ((PlayerController.InfoAdapter) eventListener).this$0.stateCallback;
            s = callback != null && callback.d();
        }
        return s;
    }

    @Override
    public void g() {
        Logger2.log("ExoMediaSource", "onNoneAvailableExtractor");
        if (null != eventListener) {
            PlayerStateCallback callback = ((PlayerController.InfoAdapter) eventListener).this$0.stateCallback;
            if (callback != null) {
                callback.g();
            }
        }
    }

    @Override
    public void a(long l, long available) {
        Logger2.log("ExoMediaSource", "onMoovReaded moovSize="+l+"--available="+available);
        if (null != delegate) {
            delegate.a(l, available);
        }
    }

    @Override
    public void a(List<MediaInfo2> list) {
        if (null != delegate) {
            delegate.a(list);
        }
    }

    @Override
    public void c(int len, int extractorIndex) {
        Logger2.log("ExoMediaSource", "ffmpegParseErrorCode");
        if (null != eventListener) {
            PlayerStateCallback callback = ((PlayerController.InfoAdapter) eventListener).this$0.stateCallback;
            if (callback != null) {
                callback.c(len, extractorIndex);
            }
        }
    }

    @Override
    public void b(int remux, int extractorIndex) {
        Logger2.log("ExoMediaSource", "hitParseIndexModel");
        if (null != eventListener) {
            PlayerStateCallback callback = ((PlayerController.InfoAdapter) eventListener).this$0.stateCallback;
            if (callback != null) {
                callback.b(remux, extractorIndex);
            }
        }
    }

    public e.k.a.c.l1.n_2.a createHttpSource(Context context, Map<String, String> headers) {
        String userAgent = "Mozilla/5.0 (Linux; Android 6.0.1; SM-J700F Build/MMB29K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/86.0.4240.75 Mobile Safari/537.36";
        // Only the exact key "User-Agent" replaces the default agent string.
        if (headers != null && !headers.isEmpty() && headers.containsKey("User-Agent")) {
            userAgent = headers.get("User-Agent");
        }
        httpDataSource =
                new HttpSource(userAgent, null, 8000, 8000, true);
        // All headers, including User-Agent, are also passed on as request properties.
        if (headers != null && !headers.isEmpty()) {
            httpDataSource.requestProperties.a(headers);
        }
        e.k.a.c.l1.n_2.a dataSource = new ContextHttpFactory(context, httpDataSource);
        return dataSource;
    }
}
