/*
 * Passes a bound service's binder from the connection callback to one waiting caller through a
 * one-slot queue.
 */
package app.identifier;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class ServiceIdConnection implements ServiceConnection {
    public boolean connected;
    public final LinkedBlockingQueue<IBinder> binderQueue;
    public boolean taken;

    public ServiceIdConnection(IdentifierHolder identifier) {
        this.taken = false;
        this.connected = false;
        this.binderQueue = new LinkedBlockingQueue<IBinder>(1);
    }

    // blocks until the service has connected; may only be called once
    public IBinder takeBinder() throws InterruptedException {
        // A second call throws IllegalStateException, even while the first call is still waiting.
        if (this.taken) {
            throw new IllegalStateException();
        }
        this.taken = true;
        return this.binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only the first binder is queued, so the one-slot put never waits on a full queue; an
        // interrupted put leaves connected false, so a later callback can try again.
        if (this.connected) {
            return;
        }
        try {
            this.binderQueue.put(service);
            this.connected = true;
        } catch (InterruptedException ex) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
