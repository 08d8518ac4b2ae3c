/*
 * Shared lookup tables that map service names to descriptions and descriptions to channel lists,
 * reached through one lazily created instance.
 */
package app.discovery;

import app.device.rpc.ServiceDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceCache {
	public Map<String, ServiceDescription> descriptionsByName = new HashMap<String, ServiceDescription>();

	public Map<ServiceDescription, List<String>> channelsByDescription = new HashMap<ServiceDescription, List<String>>();

	public static ServiceCache instance;

	/**
	 * The first call creates the instance, and later calls return that same object.
	 */
	public static ServiceCache getInstance() {
		if (instance == null) {
			instance = new ServiceCache();
		}
		return instance;
	}
}
