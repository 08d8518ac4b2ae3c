/*
 * Base attribution model that keeps the raw referrer and parses it into a parameter map on the
 * first lookup; subclasses supply the channel and the parsing.
 */
package app.attribution.model;

import android.text.TextUtils;

import java.util.Map;

public abstract class AbstractAttributionModel implements AttributionInfo {

    public String referrer = null;
    public Map<String, String> params = null;

    public AbstractAttributionModel(String referrer){
        this.referrer = referrer;
    }

    @Override
    public String getReferrer() {
        return referrer;
    }

    public abstract Map<String, String> parseParams();

    /**
     * A null or empty map causes a fresh parse on every call, even when the key is empty.
     */
    public String getParam(final String key) {
        if (params == null || params.isEmpty()) {
            params = parseParams();
        }

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (params == null) {
            return null;
        }

        return params.get(key);
    }

}
