/*
 * Keeps the reachable devices that offer any requested service id, or all devices when the filter
 * is null or empty, and reports changes to its listeners. The devices map is replaced wholesale by
 * fillDeviceList and changed one device at a time by onServiceAdded and onServiceRemoved. The
 * ready and needsFill flags, written by SetUpTask and TearDownTask, decide whether requestFill
 * posts a FillTask now or leaves it for the next set-up. A device counts only if it has a route
 * over an enabled, connected channel.
 */
package device.source;

import app.device.DeviceManager;
import app.device.rpc.DescriptionBuilder;
import app.device.rpc.DescriptionFilter;
import app.device.rpc.Device;
import app.device.rpc.RegistrarClient;
import app.device.rpc.ServiceDescription;
import app.platform.PlatformManager;
import app.service.core.CalbeDorServer;
import app.support.AppLog;
import app.support.ServiceConnector;
import app.support.ThreadUtils;
import app.support.TokenMessage;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultDeviceDataSource implements DataSource {

	// serviceIds - null means all devices
	public final List<String> serviceIds;
	
    public final List<DataSourceListener> listeners;

    /**
     * Maps each device uuid to the service id it matched. The value is "" when no filter applies,
     * and also for the local device added under includeLocal.
     */
    public final Map<String, String> devices;
    
    /**
     * Transport preference names, "inet" and "cloud" by default.
     */
    public final Set<String> enabledTransports;

	/**
	 * Set by SetUpTask and cleared by TearDownTask. While it is false, requestFill only records
	 * needsFill.
	 */
	public volatile boolean ready;
	public volatile boolean needsFill;

	public RegistrarCallback registrar;

	/** used to receive from Registrar when service found or lost */
	public CalbeDorServer callback;

	/**
	 * When true, fillDeviceList adds the local device id even if the registrar did not report it.
	 */
	public boolean includeLocal;


	public DefaultDeviceDataSource( List<String> serviceIds ) {
		this.serviceIds = serviceIds;
		this.listeners  = new  CopyOnWriteArrayList<DataSourceListener> ();
		this.devices    = new  ConcurrentHashMap<String, String> ();
		this.enabledTransports = new HashSet<String>();
		
		enabledTransports.add("inet");
		enabledTransports.add("cloud");
		ready = false;
		needsFill = true;
	}

	@Override
	public List<Device> getDevices() {
		ArrayList<Device> ret = new ArrayList<Device>();

		// list of devices
		Device d;
		// The HashSet drops duplicate Device objects, and its iteration order decides the order of
		// the non-local devices.
		HashSet<Device> ds2 = new HashSet<Device>();
		Set<String> devs = devices.keySet();

	    // find in local lookup directly
	    for (String deviceId: devs) {
	    	// Ids that findDevice cannot resolve are left out of the result but stay in devices.
	    	d = AndroidUtils.findDevice(deviceId);
	    	if (d != null) {
	    		ds2.add(d);
	    	}
	    }

	    ret.addAll(ds2);

	    // move local up
		int localNdx = -1;
		// Only the first local device found is moved to the front. Example: [A, L, B] becomes [L,
		// A, B].
		for (int i = 0; i < ret.size(); i++) { 
			Device local = (Device) ret.get(i);
	    	if (AndroidUtils.isLocalDevice(local)) {
	    		localNdx = i;
	    		break;
	    	}
	    }
	    
	    if ( localNdx >= 0 ) {
	    	Device local =  (Device) ret.remove(localNdx);
	    	ret.add(0, local);
	    }

		return ret;
	}

    public List<String> getServiceIds() {
    	// Returns a copy, or null for the unfiltered source. DataSourceCache uses the result as
    	// its map key.
    	return serviceIds == null ? null : new ArrayList<String>(serviceIds);
    }

    public synchronized void requestFill() {
		// When set up, a FillTask is posted on the main thread. Otherwise SetUpTask runs the fill
		// once it sets ready.
		if (ready) {
	        ThreadUtils.runOnMainThread("DefaultDeviceDataSource_fill", new FillTask(this));
		} else {
			needsFill = true;
		}
    }

	@Override
	public void addListener(DataSourceListener l) {

		// A listener that is already present is not added twice. The copy-on-write list lets
		// notification loops keep running while listeners are added.
		if (!this.listeners.contains(l)) {
			this.listeners.add(l);
		}
	}

    public synchronized void onServiceRemoved(Device d, ServiceDescription sd, String transport) {
    	AppLog.debug("DefaultDeviceDataSource", "serviceRemoved - " + sd.toString() + " ; " 
    			+ AndroidUtils.describe(d) + ", explorer=" + transport, null);
    	
        // Nothing changes unless the device is tracked, sd.sid passes the filter and the
        // explorer's transport is enabled. Listeners are called while this object's lock is held.
        if (matchesService(d, sd.sid, transport)) {
        	AppLog.debug("DefaultDeviceDataSource", "serviceRemoved - removing matching device:" 
        			+ AndroidUtils.describe(d) + ", explorer=" + transport, null);
        	
        	devices.remove(d.uuid);
            for (DataSourceListener dsl : this.listeners) {
                dsl.onDeviceRemoved(this, d);
            }
        }
    }

    public synchronized void onServiceAdded(Device d, ServiceDescription sd, String transport) {
    	AppLog.debug("DefaultDeviceDataSource", "serviceAdded - " + sd.toString() + " ; " 
    			+ AndroidUtils.describe(d) + ", explorer=" + transport, null);
        
    	// isEligible returns false for a uuid already in devices, so another service from the same
    	// device neither replaces the entry nor notifies again.
    	if (isEligible(devices, d)) {
        	// does not have service and it is eligible
        	// have to check service

        	if (serviceIds == null || serviceIds.isEmpty()) {
            	// just add to devices list
        		devices.put(d.uuid, "");
                notifyDeviceFound(d);

        	} else {
                // Example: with serviceIds ["x", "y"] and sd.sid "y", the device is stored under
                // "y" and listeners are told once. An sd.sid outside the filter adds nothing.
                for (String sId : serviceIds) {
                    if (sId.equals(sd.sid)) {
                        devices.put(d.uuid, sId);
                        notifyDeviceFound(d);
                        break;
                    }
                }
        	}
       	}
    }
    

    public final void notifyDeviceFound(Device d) {
        for (DataSourceListener dsl : this.listeners) {
            dsl.onDeviceFound(this, d);
        }
    }


	public final synchronized void setEnabledTransports(Set<String> dis) {
		enabledTransports.clear();
		// null restores the two defaults.
		if (dis == null) {
    		enabledTransports.add("inet");
    		enabledTransports.add("cloud");	
		} else {		
			enabledTransports.addAll(dis);
		}
	}


    /**
     * A device matches the service parameters if it has them in the devices list and the transport is not disabled.
     */
    public final synchronized boolean matchesService(Device d, String sid, String transport) {
        return (devices.containsKey(d.uuid) && (serviceIds == null || serviceIds.isEmpty()
        		|| serviceIds.contains(sid)) && isTransportEnabled(transport));
    }

    /**
     * Tells if the transport of the given explorer is enabled
     */
    public final boolean isTransportEnabled(String transport) {
    	String tPref = null;
    	// Explorer ids map to preference names: "mdns" and "tclocal" to "inet", "tcomm" to
    	// "cloud", while "bt", "dial" and "ssdp" keep their own names. Example: "tcomm" is enabled
    	// under the defaults but "bt" is not. An invalid or unlisted id leaves tPref null, which
    	// the defaults do not contain.
    	if (!AndroidUtils.isInvalidId(transport) ) {
	        if ("mdns".equals(transport)) {
	        	tPref = "inet";
	        } else if ("tcomm".equals(transport)) {
	        	tPref = "cloud";
	        } else if ("bt".equals(transport)) {
	        	tPref = "bt";
	        } else if ("dial".equals(transport)) {
	        	tPref = "dial";
	        } else if ("tclocal".equals(transport)) {
	        	tPref = "inet";
	        } else if ("ssdp".equals(transport)) {
	        	tPref = "ssdp";
	        }
    	}
        
        boolean ret = enabledTransports.contains(tPref);

        return ret;
    }



    public final boolean isEligible(  Map<String, String> ds, Device d) {
    	boolean ret = true;
		
		boolean alreadyAdded= ds.containsKey(d.uuid);
        boolean isConnected = false;
        
        // A device already in ds is never eligible. Otherwise it needs a route whose key is in
        // enabledTransports and whose same-named channel from the current PlatformManager reports
        // connected.
        if (!alreadyAdded) {
	        // is eligible if there is at least one enabled transport to the device
	        
	        if (d.getRoutesSize() != 0) {
	            // check for the transport that is enabled and alive 
	        	Set<String> trs  = d.routes.keySet();
	            PlatformManager pm;
	            DeviceManager cm;
	            
	            // check transports
	            for (String transport : trs) {
	            	// Route keys are looked up in enabledTransports exactly as they are, without
	            	// the mapping that isTransportEnabled applies.
	            	if (enabledTransports.contains(transport)) {
	            		pm = PlatformManager.peekInstance();
	                	// A route doesn't count when there is no PlatformManager instance or no
	                	// channel with that name.
	                	isConnected = pm != null && (cm = pm.getChannel(transport)) != null && cm.isConnected();
		                if (isConnected) {
		                	break;
		                }
		            }
	            }
	        }
	        ret = isConnected;
        } else {
	        // currently in lists
	        ret = false;
        }
        
        return ret;
       }


    /**
     * Retrieves the list of currently running devices that offer the service in serviceIDs
     * If the serviceIDs is null instead, it retrieves all devices.
     */
    public final void fillDeviceList(List<String> sids) {

    	AppLog.debug("DefaultDeviceDataSource", "fillDeviceList",null);

    	ServiceConnector<DescriptionBuilder, RegistrarClient> con;

    	String fkId;
    	con = null;
    	
    	// Results build up in a local map, so the registrar is queried without holding this
    	// object's lock.
    	Map<String, String> destMap = new HashMap<String, String>();
    	
    	try {
			con = AndroidUtils.getConnector();
			Collection<Device> cds = null;
			if (sids != null && !sids.isEmpty()) {
				// A device offering several requested ids keeps the first one queried, because
				// isEligible rejects it once destMap holds its uuid. Example: sids [a, b], both
				// offered by D, leave D mapped to a.
				for (String local : sids) {  
					fkId = local;	    	
					cds = con.getClient().getKnownDevices(new TokenMessage(fkId));
					for (Device cd : cds) {
						if (isEligible(destMap, cd)) {
							destMap.put(cd.uuid, fkId);
						}
					}
				}
    			
			} else {
				// get all known devices
				cds = con.getClient().getKnownDevices((DescriptionFilter)null);
				for (Device cd : cds) {
					if (isEligible(destMap, cd)) {
						destMap.put(cd.uuid, "");
					}
				}
    		}

		} catch ( org.apache.thrift.TException e) {
			// After a TException, whatever was gathered so far still replaces the current map
			// below.
			AppLog.error("DefaultDeviceDataSource","Exception when filling device list:", e);
			 
			
		} finally {
			if (con != null ) {
				con.close();
			}
		}
		
		// block structures during the assignment
		// but don't block during retrieval of information
		synchronized (this) {
			// Clear and refill happen under the lock, so synchronized readers such as
			// matchesService never see a half-filled map.
			this.devices.clear();
			this.devices.putAll(destMap);
			
			if (this.includeLocal) {
				if (!this.devices.containsKey(AndroidUtils.getLocalDeviceId())) {
					this.devices.put(AndroidUtils.getLocalDeviceId(), "");
				}
			}
		}
    
		AppLog.debug("DefaultDeviceDataSource","Devices running, count=" + devices.size(), null);
    }

	
}
