/*
 * Holds two storage providers that are built once from the context. It returns a
 * KnownDeviceDatabase from getInfo and an AuthDataStorage from getSettings.
 */
package e.e.a.h.network;

import android.content.Context;
import android.os.Build;

import app.platform.AuthDataStorageProvider;
import app.platform.DatabaseProvider;
import app.calbedor.config.AuthDataStorage;
import app.calbedor.config.KnownDeviceDatabase;
import app.platform.registrar.ServiceHost;
import app.device.rpc.Device;

public class DeviceInfo implements DeviceInfoSource, ServiceHost {

    public final DatabaseProvider primaryProvider;
    public final AuthDataStorageProvider secondaryProvider;
    public String ssid = null;

    public DeviceInfo(final Context context, final Device device) {
        primaryProvider = new KnownDeviceDatabase(context);
        // AuthDataStorage is given an empty anonymous Callback, so it overrides no callback
        // methods.
        secondaryProvider = new AuthDataStorage(context, new AuthDataStorage.Callback() {});
        final String platformName = device.extendedInfo.deviceClassMinor;
        final String deviceName = Build.MODEL;
        final String deviceSerialNum = Build.SERIAL;
        String unsecureSerialExt = "";

        // Only serials longer than four characters are trimmed. For example, "ABC12345" gives
        // "2345", while a null serial or one of up to four characters leaves the empty string.
        if (deviceSerialNum != null && deviceSerialNum.length() > 4) {
            unsecureSerialExt = deviceSerialNum.substring(deviceSerialNum.length() - 4);
        }

    }

    @Override
    public DatabaseProvider getInfo() {
        return primaryProvider;
    }

    @Override
    public AuthDataStorageProvider getSettings() {
        return secondaryProvider;
    }

}
