/*
 * Stand-in for the Kochava tracker SDK (com.kochava.base), an attribution service that no registry
 * serves: the listener that is told of a new attribution.
 */
package com.kochava.base;

public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
