/*
 * A platform callback that is built with a manager but keeps no reference to it.
 */
package app.service.core.platform;

import app.platform.HostContext;

public class PlatformAdapter implements HostContext.PlatformCallback {
    public PlatformAdapter(WhisperLinkManager manager) {
    }
}
