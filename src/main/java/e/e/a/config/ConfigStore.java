/*
 * Looks up string settings in a JSON document grouped by namespace and falls back to a
 * caller-supplied default on any problem. It also exposes one lazily created shared instance.
 */
package e.e.a.config;

import app.platform.ScopeHolder;
import app.support.AppLog;
import app.support.NetworkPrefs;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ConfigStore {

    final public List<Object> pendingItems = new LinkedList<Object>();

    /**
     * Class initialization of this holder creates the instance on the first getInstance call, and
     * the JVM runs that initialization once.
     */
    public static class SingletonHolder {
        public static final ConfigStore instance = new ConfigStore();
    }

    /**
     * private constructor.
     */
    private ConfigStore() {

    }

    /**
     *
     * @return singleton instance
     */
    public static ConfigStore getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * get config value from config data
     */
    public static String getConfigValue(final String configData, final ScopeHolder.ScopeType namespace,
            final String key, final String defaultVal) {
        final String returnString = "getValue(): ns=" + namespace.name() + " key=" + key + " def=" + defaultVal
                + " val=";

        String result;
        String val;
        try {
            if (configData == null) {
                AppLog.debug("a", returnString + "<null config>", null);
                result = defaultVal;
            } else {
                // The JSON text is parsed again on every call. Example: with {"A":{"k":"v"}} and a
                // namespace named A, key k returns v. A missing namespace gives the default, and a
                // missing key makes getString throw, which the catch below turns into the default.
                final JSONObject json = new JSONObject(configData);
                if (json.isNull(namespace.name())) {
                    AppLog.debug("a", returnString + "<cannot find>", null);
                    result = defaultVal;
                } else {
                    final JSONObject jsubs = json.getJSONObject(namespace.name());
                    val = jsubs.getString(key);
                    AppLog.debug("a", returnString + val, null);
                    // The literal text NULL stands for an explicit null, so {"A":{"k":"NULL"}}
                    // returns null rather than the default.
                    if (org.apache.commons.lang3.StringUtils.equals(val, "NULL")) {
                        result = null;
                    } else {
                        result = val;
                    }
                }
            }
        } catch (final Exception e) {
            // Malformed JSON or a namespace entry that is not an object also ends here and returns
            // the default.
            AppLog.error("a", returnString + "<exception> " + e.getMessage(), null);
            result = defaultVal;
        }
        return result;
    }

    public synchronized void setTransport(final NetworkPrefs ps) {

    }
}
