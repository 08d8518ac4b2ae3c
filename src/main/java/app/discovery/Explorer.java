package app.discovery;

import app.device.rpc.DescriptionBuilder;
import app.support.NetworkPrefs;

/**
 * An explorer searches for devices and their services.
 */
public interface Explorer {
    /**
     * Start the explorer.
     */
    void start();

    /**
     * Set the change listener and description used by the explorer.
     *
     * @param change      change listener
     * @param sessionInfo description
     * @param reason      arguments
     */
    void setSessionInfo(ChangeListener change, DescriptionBuilder sessionInfo, RemoteServicesFoundArgs reason);

    /**
     * Passes found remote services to the explorer, together with an active flag.
     */
    void onDeviceUpdate(RemoteServicesFoundArgs args, boolean isActive);

    /**
     * Handle changed network preferences.
     * @param prefs network preferences
     */
    void onEvent(NetworkPrefs prefs);

    /**
     * @param enable 'true' to enable the explorer, otherwise 'false'
     */
    void setEnabled(boolean enable);

    /**
     * Get the identifier for this explorer.
     */
    String getId();

    void reset();

    /**
     * @return The type of this explorer.
     */
    String getType();

    /**
     * Counterpart of start().
     */
    void stop();

    /**
     * Paired with resume().
     */
    void pause();

    void resume();

    /**
     * Sets the explorer's active flag to the given value.
     */
    void setActive(boolean wasActive);
}
