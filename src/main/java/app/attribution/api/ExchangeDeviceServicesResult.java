package app.attribution.api;

import app.attribution.contract.AttributionCallback;
import app.attribution.model.AttributionInfo;

/** An attribution source built from an app id: init starts it, getProvider gives what it found. */
public interface ExchangeDeviceServicesResult {

    void init(AttributionCallback listener);

    AttributionInfo getProvider();

    /** Builds a source for the given app id. */
    interface Factory {
        ExchangeDeviceServicesResult create(String appId);
    }
}
