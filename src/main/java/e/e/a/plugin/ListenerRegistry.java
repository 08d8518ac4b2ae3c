/*
 * Keeps a list of listener registrations, each made of a scope kind, a key and a callback, and
 * adds or removes them under a lock on that list. Registration equality decides what counts as
 * already registered and which entry gets removed.
 */
package e.e.a.plugin;

import app.platform.ScopeHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * support lightweight per-instance registry for listeners
 *
 */
public class ListenerRegistry implements ScopeHolder {
    /**
     * hash code of this instance in decimal plus a space
     */
    public final String idPrefix = Integer.toString(this.hashCode()) + " ";

    /**
     * registered listeners
     */
    public List<Registration> listeners = new LinkedList<Registration>();

    /**
     * Inner class, so each registration holds a reference to its registry; equality ignores that
     * reference.
     */
    public class Registration {
        public final ScopeType kind;
        public final String key;
        public final Marker callback;

        public Registration(ScopeType kind, String key, Marker callback) {
            this.kind = kind;
            this.key = key;
            this.callback = callback;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // An exact class match is required, so subclasses are never equal. The callback is
            // compared by reference, the key by equals and the kind by identity; a null key throws
            // here and in hashCode.
            if ((obj != null) && (Registration.class == obj.getClass())) {
                Registration other = (Registration) obj;
                if (callback != other.callback) {
                    return false;
                } else {
                    if (!key.equals(other.key)) {
                        return false;
                    } else {
                        return kind == other.kind;
                    }
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = kind.hashCode();
            result = prime * result + key.hashCode();
            result = prime * result + callback.hashCode();
            return result;
        }
    }

    public void removeListener(ScopeType kind, String key, Marker callback) {
        // Builds a probe registration and removes the first equal entry; nothing happens when none
        // matches.
        Registration r = this.new Registration(kind, key, callback);
        synchronized(listeners) {
            listeners.remove(r);
        }
    }

    public void addListener(ScopeType kind, String key, Marker callback) {
        Registration r = this.new Registration(kind, key, callback);
        synchronized(listeners) {
            // The contains check and the add happen under one lock, so the same kind, key and
            // callback are stored at most once.
            if (!listeners.contains(r)) {
                listeners.add(r);
            }
        }
    }

}
