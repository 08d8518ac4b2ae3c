/*
 * Turns one parsed service entry into a discoverable service of an installed package. The
 * constructor copies every field from a GetLocalServiceArgs. getDescription packs the enum lists
 * into flag fields of the RPC description. refresh starts the package through its default launch
 * intent, a named activity or a named service.
 */
package app.calbedor.config;

import android.content.Context;
import android.content.Intent;

import app.util.AndroidUtils;
import app.device.rpc.EncryptionMode;
import app.device.rpc.ServiceFeatures;
import app.device.rpc.Visibility;
import app.discovery.DescribedDiscoverable;
import app.platform.GetLocalServiceArgs;
import app.support.AppLog;

import java.util.List;

public class ServiceDescription implements DescribedDiscoverable {
    private static final String TAG = "ServiceDescription";
    public final String serviceId;
    public final List<Visibility> accessLevels;
    public final List<EncryptionMode> securityLevels;
    public final List<ServiceFeatures> flags;
    public final Short version;
    public final String serviceName;
    public final String customAction;
    public final String customService;
    public final Context context;
    public final String packageName;

    public ServiceDescription(GetLocalServiceArgs args) {
        this.serviceId = args.deviceId;
        this.accessLevels = args.appChannels;
        this.securityLevels = args.serviceEntries;
        this.flags = args.deviceChannels;
        this.version = args.port;
        // The token is sanitized before being published as the description's appData.
        this.serviceName = AndroidUtils.sanitize(args.token, TAG);
        this.customAction = args.model;
        this.customService = args.brand;
        this.context = args.context;
        this.packageName = args.packageName;
    }

    @Override
    public String getName() {
        return this.packageName;
    }

    @Override
    public void refresh() {
        // A custom action takes precedence: when both customAction and customService are set, the
        // activity is started and the service is ignored.
        if (this.customAction == null && this.customService == null) {
            AppLog.info3(TAG, "Launching " + this.packageName + " with default launch intent", null);
            Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(this.packageName);
            // null when the package has no launchable activity; then nothing is started
            if (intent != null) {
                this.context.startActivity(intent);
            }
        } else if (this.customAction != null) {
            AppLog.info3(TAG, "Launching " + this.packageName + " with custom action launch " + this.customAction, null);
            Intent intent = new Intent();
            intent.addFlags(268435456);
            // setClassName takes the package and a component class name, so customAction must name
            // an activity class inside that package.
            intent.setClassName(this.packageName, this.customAction);
            this.context.startActivity(intent);
        } else {
            AppLog.info3(TAG, "Launching " + this.packageName + " with custom service launch " + this.customService, null);
            Intent intent = new Intent();
            intent.addFlags(268435456);
            intent.setClassName(this.packageName, this.customService);
            // If the named component cannot be resolved, the platform call throws and the
            // exception reaches the caller.
            this.context.startService(intent);
        }

    }

    @Override
    public app.device.rpc.ServiceDescription getDescription() {
        app.device.rpc.ServiceDescription description = new app.device.rpc.ServiceDescription();
        description.sid = this.serviceId;
        // Empty lists leave the matching description field unset rather than setting it to zero
        // flags.
        if (this.accessLevels.size() != 0) {
            description.setAccessLevel(AndroidUtils.toFlags(this.accessLevels.toArray(new Visibility[this.accessLevels.size()])));
        }

        if (this.securityLevels.size() != 0) {
            description.setSecurity(AndroidUtils.toFlags(this.securityLevels.toArray(new EncryptionMode[this.securityLevels.size()])));
        }

        if (this.flags.size() != 0) {
            description.flags = AndroidUtils.toFlags(this.flags.toArray(new ServiceFeatures[this.flags.size()]));
            // flags is assigned directly instead of through a setter, so its isSet entry is marked
            // here by hand.
            description.isSet[2] = true;
        }

        // version stays null when the XML had no valid version, and then no version is set.
        if (this.version != null) {
            description.setVersion(this.version.shortValue());
        }

        description.appData = this.serviceName;
        return description;
    }

    @Override
    public String getId() {
        // Builds a full description just to read sid, which is always serviceId.
        return this.getDescription().sid;
    }
}
