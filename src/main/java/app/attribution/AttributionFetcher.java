/*
 * Background task that pulls the tracker's current attribution string into a KochavaAttribution
 * and parses it there, so the tracker call stays off the caller's thread.
 */
package app.attribution;

import com.kochava.base.Tracker;

public class AttributionFetcher implements Runnable{

    public final KochavaAttribution attribution;

    public AttributionFetcher(KochavaAttribution attribution) {
        this.attribution = attribution;
    }

    @Override
    public void run() {
        String attributionInfo = Tracker.getAttribution();
        KochavaAttribution attribution = this.attribution;
        // The field must be set before parseAttribution, which reads only attributionData.
        attribution.attributionData = attributionInfo;
        attribution.parseAttribution();
    }
}
