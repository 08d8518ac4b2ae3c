/*
 * Adapts advertising-id callbacks to ActivationData: a received id is stored through setGaid and
 * the start callback is ignored.
 */
package app.activation;

import app.identifier.AdvertisingIdThread;

public class GaidCallbackAdapter implements AdvertisingIdThread.IdListener {

    public final ActivationData data;

    public GaidCallbackAdapter(ActivationData data) {
        this.data = data;
    }

    @Override
    public void onFetchStarted() {
    }

    @Override
    public void onIdReceived(String gaid) {
        data.setGaid(gaid);
    }
}
