/*
 * Immutable holder for an advertising id; only the id argument is stored.
 */
package app.identifier;

public final class AdvertisingIdInfo {

    public final String id;

    public AdvertisingIdInfo(String id, boolean limitAdTrackingEnabled) {
        this.id = id;
    }

}
