/*
 * Creates a ServiceRegistry around the given registrar; PlatformCoreManager drops null results.
 */
package app.platform.registrar;

import app.device.rpc.DescriptionBuilder;

public interface ServiceFactory  {
	
	public ServiceRegistry createService(DescriptionBuilder registrar);

}
