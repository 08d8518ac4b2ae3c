/*
 * Attribution model for referrers made of backtick-separated key=value pairs, which may be encoded
 * and may carry an NMTP: marker. The channel is fixed, the source comes from the pub parameter and
 * the campaign from subpub.
 */
package app.attribution.source;

import android.text.TextUtils;

import app.activation.state.Logger2;
import app.attribution.model.AbstractAttributionModel;

import java.util.Map;

public class NmtpAttributionModel extends AbstractAttributionModel {

    public NmtpAttributionModel(String referrer){
        super(referrer);
    }

    @Override
    public int getChannel() {
        return 60000;
    }

    @Override
    public Map<String, String> parseParams() {
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }
        String realReferrer = referrer;
        // Decoding runs before the marker check, so the marker is looked for in the decoded text.
        if (Logger2.isEncodedParams(realReferrer)) {
            realReferrer = Logger2.decodeParams(referrer);
        }
        if (realReferrer.startsWith("NMTP:")) {
            realReferrer = realReferrer.replace("NMTP:", "");
        }

        return Logger2.splitParams(realReferrer, '`', '=', true, Logger2.getParseOptions());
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
