package app.discovery;

/**
 * Base of an explorer that searches nothing itself: its devices come from connections on its channel
 * (ServiceExplorer), so starting, stopping, pausing and resuming it have nothing to do.
 */
public abstract class AbstractExplorer implements Explorer {

    @Override
    public void start() {
    }

    @Override
    public void onDeviceUpdate(RemoteServicesFoundArgs args, boolean isActive) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setActive(boolean wasActive) {
    }
}
