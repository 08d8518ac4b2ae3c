/*
 * Explorer whose enable state is pushed through AndroidUtils.updateExplorer with the listener and
 * description stored by setSessionInfo. A network preference change with Ethernet off triggers
 * that update.
 */
package app.discovery;

import app.device.rpc.DescriptionBuilder;
import app.support.NetworkPrefs;
import app.util.AndroidUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceExplorer extends AbstractExplorer {

    public final String deviceId;

    public final String description;

    public ChangeListener status;

    public DescriptionBuilder sessionInfo;

    /**
     * The id argument is what getType returns, and the type argument is what getId returns.
     */
    public ServiceExplorer(String id, String type) {
        deviceId = id;
        description = type;
    }

    /**
     * Fixed map from two transport keys to their names, filled once in the static block.
     */
    public static final Map<String, String> transportNames;
    static {
        Map<String, String> names = new HashMap<String, String>();
        names.put("inet", "icinet");
        names.put("cloud", "ictcomm");
        transportNames = names;
    }

    @Override
    public void onEvent(NetworkPrefs prefs) {
        // Only a false ethernetPref calls setEnabled, and a true value leaves the explorer as it
        // is.
        if (!prefs.ethernetPref) {
            setEnabled(false);
        }
    }

    @Override
    public void setSessionInfo(ChangeListener change, DescriptionBuilder info, RemoteServicesFoundArgs reason) {
        status = change;
        sessionInfo = info;
    }

    @Override
    public String getId() {
        return description;
    }

    @Override
    public void setEnabled(boolean enable) {
        // status and sessionInfo stay null until setSessionInfo has run.
        AndroidUtils.updateExplorer(this, status, sessionInfo);
    }

    @Override
    public String getType() {
        return deviceId;
    }
}
