/*
 * Builds an attribution from a comment string, using two paths into parseComment. The constructor
 * restores the last saved value. setListener reads a fresh comment, saves the part it extracts
 * under the same key, parses that part and reports the result to the listener. parseComment keeps
 * the existing model when the text has not changed.
 */
package app.attribution.base;

import android.text.TextUtils;

import app.activation.state.Logger2;
import app.attribution.contract.AttributionCallback;
import app.attribution.model.AbstractAttributionModel;
import app.attribution.model.Attributable;
import app.attribution.model.AttributionInfo;
import app.attribution.source.NmtpAttributionModel;

public class CommentAttribution implements Attributable {
    public AttributionCallback listener = null;
    public AbstractAttributionModel attribution = null;

    public CommentAttribution() {
        String referrer = Logger2.getString("key_v1_intact_info", "");
        if (!TextUtils.isEmpty(referrer)) {
            parseComment(referrer);
        }
    }

    public final void parseComment(String referrer){
        if ( TextUtils.isEmpty(referrer) ){
            return;
        }
        // Case is ignored, so a saved "abc" followed by a new "ABC" keeps the old model, and
        // setListener still reports that model.
        if (attribution != null && referrer.equalsIgnoreCase(attribution.getReferrer())) {
            return; // doesn't change
        }

        attribution = new NmtpAttributionModel(referrer);
    }

    @Override
    public AttributionInfo getAttribution() {
        return attribution;
    }

    @Override
    public void setListener(AttributionCallback l) {
        listener = l;

        String comment = Logger2.readComment();
        if (!TextUtils.isEmpty(comment)) {
            String intact = Logger2.extractComment(comment);
            if (!TextUtils.isEmpty(intact)) {
                Logger2.putString("key_v1_intact_info", intact);
                Logger2.log("ZipComment", " Save V1 comment = " + intact, new Object[0]);
                parseComment(intact);
                // The callback fires only when this call found a non-empty extracted value, so a
                // value restored only in the constructor is never reported.
                if ( listener != null ) {
                    if (attribution != null) {
                        listener.onAttribution(attribution);
                    }
                }
            }
        }
    }


}
