/*
 * Implements the device-manager RPC service that peers call to swap device and service lists with
 * this device. Questions about this device are answered from the local device description and the
 * registrar's locally registered services, reached through PlatformCoreManager. Reports of remote
 * services found or lost are resolved to an Explorer by the DiscoveryManager host and forwarded to
 * it one service at a time. exchangeDeviceServices does the same on a background thread and
 * replies at once. getProcessor wraps this object in a DeviceServiceProcessor so the RPC layer can
 * dispatch calls to it.
 */
package app.discovery;

import app.platform.registrar.PlatformCoreManager;
import app.platform.registrar.RegistrarService;
import app.device.rpc.CallbackData;
import app.device.rpc.Device;
import app.device.rpc.RemoteServiceApi;
import app.device.rpc.DeviceServiceProcessor;
import app.device.rpc.DeviceServices;
import app.device.rpc.ServiceDescription;
import app.device.rpc.UserInfo;
import app.support.AppLog;
import app.support.ThreadUtils;

import app.util.AndroidUtils;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Device manager service: lets other devices get the full set of services
 * advertised by this device and report the services they found or lost.
 */
public class DeviceManagerService extends RegistrarService implements RemoteServiceApi {
    private final static String TAG = "DeviceManagerService";
    /**
     * Resolves explorer ids and receives every found or lost report; set once in the constructor.
     */
    public final DiscoveryManager host;

    public DeviceManagerService(DiscoveryManager host) {
        AppLog.info3(TAG, "DeviceManagerService instantiating", null);
        this.host = host;
    }

    /**
     * Adds the services of the given device on a background thread and returns
     * this device together with its services.
     */
    @Override
    public DeviceServices exchangeDeviceServices(final DeviceServices deviceServices, final String explorerId) throws TException {
        // Checked before the background task starts, so null input fails the RPC call itself with
        // a TException rather than only showing up in the log.
        if (deviceServices == null || deviceServices.device == null || deviceServices.services == null) {
            throw new TException("Illegal Arguments. Device/Services cannot be null :" + deviceServices);
        }

        // Adding runs off the calling thread, so the caller's reply does not wait for it. The
        // caller never learns of a later failure or an unknown explorer id; both are only logged.
        ThreadUtils.runInBackground("DeviceManagerService_SvcExchng", new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceManagerService.this.remoteServicesFound(deviceServices.device, deviceServices.services, explorerId);
                } catch (TException e) {
                    AppLog.error(TAG, "Exception when adding services from device :"
                            + AndroidUtils.describe(deviceServices.device), e);
                }
            }
        });

        // The reply comes from the registrar at the moment of the call, independent of whether the
        // caller's services have been processed yet.
        return new DeviceServices(AndroidUtils.getLocalDevice(false),
                PlatformCoreManager.peekInstance().getRegistrar().getLocalRegisteredServices());
    }

    /**
     * Allow one device to discover this service, and then call it back to
     * get a list of the rest of the services available on this device.
     */
    @Override
    public DeviceServices getDeviceServices() throws TException {
        // Same reply as exchangeDeviceServices but adds nothing; getLocalDevice gets false here,
        // whereas getFullDeviceInfo passes true.
        return new DeviceServices(AndroidUtils.getLocalDevice(false),
                PlatformCoreManager.peekInstance().getRegistrar().getLocalRegisteredServices());
    }

    @Override
    public void remoteServicesFound(final Device rw_device, final List<ServiceDescription> rw_services, final String explorerId) throws TException {
        // An empty list passes this check; only null arguments are refused.
        if (rw_services == null || explorerId == null || rw_device == null) {
            throw new TException("None of the arguments can be null");
        }

        // Only logged: with an empty list the device is still reported as found below.
        if (rw_services.isEmpty()) {
            AppLog.debug(TAG, "Number of services advertised device :" + AndroidUtils.describe(rw_device) +  " is empty", null);
        }

        final Explorer explorer = host.findExplorer(explorerId);
        // An unknown explorer id ends the call quietly without a TException, so neither the device
        // nor its services are reported.
        if (explorer == null) {
            AppLog.error(TAG, "Explorer with Id :" + explorerId + ", could not be found", null);
            return;
        }

        // The device is reported once, before any of its services, and each service then goes to
        // the host with the same explorer and device.
        host.onDeviceFound(explorer, rw_device);

        for (ServiceDescription service : rw_services) {
            host.onServiceFound(explorer, service, rw_device);
        }
    }

    @Override
    public void remoteServicesLost(final Device rw_device, final List<ServiceDescription> rw_services, final String explorerId) throws TException {
        if (rw_services == null || explorerId == null || rw_device == null) {
            throw new TException("None of the arguments can be null");
        }

        if (rw_services.isEmpty()) {
            AppLog.debug(TAG, "Number of services advertised device :" + AndroidUtils.describe(rw_device) +  " is 0", null);
        }

        final Explorer explorer = host.findExplorer(explorerId);
        if (explorer == null) {
            AppLog.error(TAG, "Explorer with Id :" + explorerId + ", could not be found", null);
            return;
        }

        // Losing services does not report the device itself as lost; each service is passed on
        // separately, and an empty list does nothing beyond the log line.
        for (ServiceDescription service : rw_services) {
            host.onServiceLost(explorer, service, rw_device);
        }
    }

    @Override
    public DeviceServices getDeviceServicesBySid(String serviceId) throws TException {
        // The result holds zero or one description: one when a local service has this sid, none
        // for an unknown or blank sid.
        List<ServiceDescription> descrs = new ArrayList<ServiceDescription>();
        ServiceDescription descr = this.getLocalService(serviceId);
        if (descr != null) {
            descrs.add(descr);
        }
        return new DeviceServices(AndroidUtils.getLocalDevice(true), descrs);
    }

    /**
     * This service description is how this service is discovered by a Directory Service.
     */
    @Override
    public ServiceDescription buildDescription() {
        return AndroidUtils.getDeviceManagerDescription();
    }

    @Override
    public Object getRawHandle() {
        // The service object itself serves as its handle.
        return this;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void reset() {

    }

    @Override
    public void registerUserListener(CallbackData rw_callback, boolean ro_wildcard) {
    }

    @Override
    public UserInfo getCurrentUserInfo(boolean ro_wildcard) throws TException {
        return null;
    }   

    @Override
    public void deregisterUserListener(CallbackData rw_callback) {
    }

	@Override
	public ServiceDescription getLocalService(String serviceId)
			throws TException {
		  // Blank ids return null at once without scanning.
		  if (AndroidUtils.isBlank(serviceId)) {
	            return null;
	       }
	        // Linear scan of the registrar's current list; the first service whose sid equals
	        // serviceId is returned.
	        for (ServiceDescription servDesc : 
	            PlatformCoreManager.peekInstance().getRegistrar().getLocalRegisteredServices()) {
	            if (serviceId.equals(servDesc.sid)) {
	                return servDesc;
	            }
	        }
	        return null;
	}

	@Override
	public Device getFullDeviceInfo() throws TException {
        return AndroidUtils.getLocalDevice(true);
	}

	@Override
    public CallbackData getDataExporterFor(String serviceName) throws TException {
	    // Looks the description up by service name in the shared ServiceCache, logs it and wraps
	    // it with this device in a CallbackData; the lookup runs twice, once for the log line and
	    // once for the result.
	    Device device =  AndroidUtils.getLocalDevice(false);
        ServiceCache cache = ServiceCache.getInstance();
        AppLog.info3("RegistrarStore", "getDataExporterFor :" + serviceName + ": exporter :" + cache.descriptionsByName.get(serviceName), null);
        ServiceDescription cb = cache.descriptionsByName.get(serviceName);
        return new CallbackData(device, cb);
    }

    @Override
    public TProcessor getProcessor() {
        // A new processor is built on every call, each one dispatching to this same service
        // object.
        return new DeviceServiceProcessor<>(this);
    }

}
