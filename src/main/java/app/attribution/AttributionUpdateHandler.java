/*
 * Receives attribution updates pushed by the tracker. It stores the new data on the shared
 * KochavaAttribution at once and defers the parse to a ThreadUtils background task.
 */
package app.attribution;

import com.kochava.base.AttributionUpdateListener;

import app.common.util.ThreadUtils;

public class AttributionUpdateHandler implements AttributionUpdateListener {

    public final KochavaAttribution attribution;

    public AttributionUpdateHandler(KochavaAttribution attribution) {
        this.attribution = attribution;
    }

    @Override
    public void onAttributionUpdated(String attributionData) {
        // Stored before the task is queued, so the parse sees this update; a later update that
        // arrives before the task runs replaces it.
        this.attribution.attributionData = attributionData;
        ThreadUtils.execute(2, new Runnable() {
            @Override
            public void run() {
                AttributionUpdateHandler.this.attribution.parseAttribution();
            }
        });
    }
}
