/*
 * Attribution model whose referrer is JSON, possibly encoded. The channel is fixed, and the source
 * and campaign are read from the pub and subpub keys.
 */
package app.attribution.source;

import android.text.TextUtils;

import app.activation.state.Logger2;
import app.attribution.model.AbstractAttributionModel;

import java.util.Map;

public class PubAttributionModel extends AbstractAttributionModel {
    public PubAttributionModel(String referrer){
        super(referrer);
    }

    @Override
    public int getChannel() {
        return 60001;
    }

    @Override
    public Map<String, String> parseParams() {
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }

        // anything that is not a plain JSON object is decoded first, replacing the stored referrer
        if (!(referrer.startsWith("{") && referrer.endsWith("}"))) {
            // After this, getReferrer returns the decoded text, and a later parse skips decoding
            // if that text is a braced object.
            referrer = Logger2.decodeParams(referrer);
        }
        return Logger2.parseJsonParams(referrer, true, Logger2.getParseOptions());
    }

    @Override
    public String getSource(){
        return getParam("pub");
    }

    @Override
    public String getCampaign(){
        return getParam("subpub");
    }

}
