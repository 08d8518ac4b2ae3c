/*
 * Attribution source: callers read the current result or register a single callback.
 */
package app.attribution.model;

import app.attribution.contract.AttributionCallback;

public interface Attributable {
    AttributionInfo getAttribution();

    void setListener(final AttributionCallback listener);
}
