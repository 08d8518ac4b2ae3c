/*
 * Default answers for the service contract: access falls back to DEFAULT, the service reports
 * itself unavailable, the connection timeout is zero, and initialize, reset and close do nothing.
 */
package app.service.core;

import app.device.ChannelManager;

public abstract class ServiceDefaults implements Service2 {
    @Override
    public AccessResult checkAccess(ChannelManager manager) {
        return AccessResult.DEFAULT;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void close() {
    }

    @Override
    public int getConnectionTimeout() {
        return 0;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void reset() {
    }
}
