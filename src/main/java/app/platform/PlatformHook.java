/*
 * Record implementation with no state; its constructor ignores the platform it receives.
 */
package app.platform;

import app.model.Record;

public class PlatformHook implements Record {

    public PlatformHook(GenericAndroidPlatform genericAndroidPlatform) {
    }
}
