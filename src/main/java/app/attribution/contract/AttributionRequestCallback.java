/*
 * Reports a parameter fetch outcome: error details, params, network flag and marker.
 */
package app.attribution.contract;

import java.util.Map;

public interface AttributionRequestCallback {

    void onParamsResult(int errType, String errMsg, Map<String, String> params, boolean hasNet, Marker marker);

}
