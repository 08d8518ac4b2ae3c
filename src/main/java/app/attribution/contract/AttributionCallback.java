/*
 * Callback that receives an attribution result from an Attributable source.
 */
package app.attribution.contract;

import app.attribution.model.AttributionInfo;

public interface AttributionCallback {

    void onAttribution(AttributionInfo attributionInfo);

}
