/*
 * Keeps ContentObservers and their SettingListeners in two maps keyed by URI string. UriObserver
 * looks up its listener in the listeners map at each event, so replacing or removing a listener
 * takes effect without re-registering. Callers fill and clear both maps and register with resolver
 * themselves.
 */
package player.orientation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.HashMap;

public class SettingObserverManager {
    public Context context;
    public ContentResolver resolver;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, where observer
     * callbacks will run.
     */
    public Handler handler = new Handler();

    public HashMap<String, UriObserver> observers = new HashMap<>();
    public HashMap<String, SettingListener> listeners = new HashMap<>();

    public SettingObserverManager(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    public class UriObserver extends ContentObserver {
        public String uri;

        public UriObserver(String uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        /**
         * Without a listener, returns the platform default. A listener can only turn self
         * notifications off.
         */
        @Override
        public boolean deliverSelfNotifications() {
            SettingListener listener = listeners.get(uri);
            boolean self = true;
            if (listener != null) {
                self = listener.allowSelfNotifications();
            }
            return self && super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            SettingListener listener = listeners.get(uri);
            if (listener != null) {
                listener.onChange(selfChange);
            }
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri changedUri) {
            changedUri.toString();
            SettingListener listener = listeners.get(changedUri.toString());
            if (listener != null) {
                listener.onUriChanged(selfChange, changedUri);
            }
            super.onChange(selfChange, changedUri);
        }
    }

    public interface SettingListener {
        boolean allowSelfNotifications();
        void onChange(boolean selfChange);
        void onUriChanged(boolean selfChange, Uri uri);
    }
}
