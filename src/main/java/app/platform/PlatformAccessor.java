/*
 * Exposes a GenericAndroidPlatform's hash services helper as the provider descriptor, reading the
 * field on every call so a replaced helper is seen.
 */
package app.platform;

import app.platform.registrar.ServiceProviderInfo;

public class PlatformAccessor implements ServiceProviderInfo {
    public final GenericAndroidPlatform platform;

    public PlatformAccessor(GenericAndroidPlatform androidPlatform) {
        this.platform = androidPlatform;
    }

    @Override
    public PlatformHandle getDescriptor() {
        return this.platform.hashServicesProvider;
    }
}
