/*
 * Supplies the attribution object the factory interface asks for: each call returns a new
 * KochavaAttribution for the given app id.
 */
package app.attribution;

import app.attribution.api.ExchangeDeviceServicesResult;

public class AttributionFactory implements ExchangeDeviceServicesResult.Factory{
    @Override
    public ExchangeDeviceServicesResult create(String appId) {
        return new KochavaAttribution(appId);
    }
}
