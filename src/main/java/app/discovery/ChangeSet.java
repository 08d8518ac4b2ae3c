package app.discovery;

import app.device.rpc.ServiceDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for aggregating a change set of service adds/removes.
 * The changes are accumulated into a pending delta; swap() hands out the pending
 * delta and starts a new one, reset() discards it.
 */
public class ChangeSet {

    /**
     * Replaced, not cleared, by swap() and reset(), so a delta already handed out is never changed
     * afterwards.
     */
    public RemoteServicesFoundArgs pending;

    /**
     * Set by swap(); the next apply() clears it and returns true.
     */
    public boolean dirty;

    public ChangeSet() {
        reset();
    }

    public synchronized boolean add(ServiceDescription sd) {
        List<ServiceDescription> sds = new ArrayList<ServiceDescription>();
        sds.add(sd);
        return apply(sds);
    }

    /**
     * Marks the set dirty, so only the first apply() after a swap returns true.
     */
    public synchronized RemoteServicesFoundArgs swap() {
        RemoteServicesFoundArgs result = pending;
        pending = new RemoteServicesFoundArgs();
        dirty = true;
        return result;
    }

    public synchronized boolean apply(List<ServiceDescription> descriptions) {
        for (ServiceDescription description : descriptions) {
            // An add cancels a pending removal of the same service.
            if (pending.removed.contains(description.sid)) {
                pending.removed.remove(description.sid);
            } else {
                pending.added.add(description);
            }
        }

        // The result reports whether a swap happened since the last apply, not whether anything
        // was added.
        if (dirty) {
            dirty = false;
            return(true);
        } else {
            return(false);
        }
    }

    public synchronized void reset() {
        pending = new RemoteServicesFoundArgs();
        dirty = false;
    }
}
