/*
 * Server that hands out the DescriptionBuilder given at construction from every getClient call,
 * whatever connector is passed in. It creates no connector context, so createContext returns null
 * and closeContext has nothing to release. It asks to be restarted whenever it exits.
 */
package app.platform.registrar;

import app.device.rpc.DescriptionBuilder;
import app.device.rpc.RegistrarClient;
import app.service.core.CalbeDorServer;
import app.support.ServiceConnector;

public class FixedService extends CalbeDorServer {
	
	public DescriptionBuilder builder;

	public FixedService(CalbeDorServer.ServerConfig serverConfig, DescriptionBuilder builder) {
		super(serverConfig);
		this.builder = builder;
	}

	@Override
	public void closeContext(ServiceConnector<DescriptionBuilder, RegistrarClient> c) {
	}

	@Override
	public DescriptionBuilder getClient(ServiceConnector<DescriptionBuilder, RegistrarClient> c) {
		return builder;
	}

	@Override
	public ServiceConnector<DescriptionBuilder, RegistrarClient> createContext() {
		return null;
	}

	@Override
	public boolean isRestartOnExit() {
		return true;
	}

}
