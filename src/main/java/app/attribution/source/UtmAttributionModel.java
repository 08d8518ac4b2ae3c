/*
 * Attribution model for &-separated key=value referrers, decoded first when Logger2 reports them
 * as encoded, with the channel passed in by the caller. The source comes from utm_source and falls
 * back to a youtubeads marker; the campaign comes from utm_campaign.
 */
package app.attribution.source;

import android.text.TextUtils;

import app.activation.state.Logger2;
import app.attribution.model.AbstractAttributionModel;

import java.util.HashMap;
import java.util.Map;

public class UtmAttributionModel extends AbstractAttributionModel {

    public int channel = 0;

    public UtmAttributionModel(int channel, String referrer){
        super(referrer);
        this.channel = channel;
    }

    @Override
    public int getChannel() {
        return channel;
    }

    @Override
    public Map<String, String> parseParams() {
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }
        String realReferrer = referrer;
        Map<String, String> infos = Logger2.splitParams(
                Logger2.isEncodedParams(realReferrer) ? Logger2.decodeParams(referrer) : realReferrer,
                '&', '=', true, Logger2.getParseOptions());
        // The marker check looks at the raw referrer, not the decoded text; a match stores
        // youtubeads = "youtubeads", replacing any value parsed for that key.
        String youtubeads = referrer.contains("youtubeads") ? "youtubeads" : "";
        if (!TextUtils.isEmpty(youtubeads)) {
            if (infos == null) {
                infos = new HashMap<String, String>();
            }
            infos.put("youtubeads", youtubeads);
        }
        return infos;
    }

    @Override
    public String getSource(){
        String source = getParam("utm_source");
        // Example: a referrer that contains youtubeads and has a missing or empty utm_source gives
        // the source "youtubeads".
        if ( TextUtils.isEmpty(source) ) {
            source = getParam("youtubeads");
        }

        return source;
    }

    @Override
    public String getCampaign(){
        return getParam("utm_campaign");
    }

}
