/*
 * Keeps the current attribution built from a referrer string, and leaves both building it and
 * reporting it to subclasses; setListener stores the callback and then calls notifyListener at
 * once.
 */
package app.attribution.base;

import app.activation.state.Logger2;
import app.attribution.contract.AttributionCallback;
import app.attribution.model.Attributable;
import app.attribution.model.AttributionInfo;
import util.text.StringFormatter;

public abstract class AbstractAttribution implements Attributable {

    public AttributionInfo attribution = null;
    public AttributionCallback listener = null;

    public AbstractAttribution(){
        // initialize() runs here, before any subclass field initializers or constructor body, so a
        // field a subclass sets in it can be reset by those initializers.
        initialize();
    }

    public abstract void initialize();

    @Override
    public AttributionInfo getAttribution() {
        return attribution;
    }

    @Override
    public void setListener(AttributionCallback l) {
        listener = l;
        notifyListener();
    }

    public void updateReferrer(String referrer){
        if (referrer == null) {
            return;
        }
        // Referrers that match the current one, ignoring case, keep the existing attribution and
        // any params it has already parsed.
        if (attribution != null && referrer.equalsIgnoreCase(attribution.getReferrer())) {
            return;
        }
        Logger2.log("AbstractAttribution", StringFormatter.concat("referrer: ", referrer), new Object[0]);
        AttributionInfo attribution = createAttribution(referrer);
        this.attribution = attribution;

    }

    public abstract void notifyListener();

    public abstract AttributionInfo createAttribution(String str);

}
