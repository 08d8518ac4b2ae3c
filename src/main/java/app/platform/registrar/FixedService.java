package app.platform.registrar;

import app.device.rpc.DescriptionBuilder;
import app.device.rpc.ServiceClient3;
import app.service.core.CalbeDorServer;
import app.support.ServiceConnector;

/**
 * A server whose every session gets the same DescriptionBuilder given at construction.
 */
public class FixedService extends CalbeDorServer {
	
	public DescriptionBuilder builder;

	public FixedService(CalbeDorServer.ServerConfig serverConfig, DescriptionBuilder builder) {
		super(serverConfig);
		this.builder = builder;
	}

	@Override
	public void closeContext(ServiceConnector<DescriptionBuilder, ServiceClient3> c) {
	}

	@Override
	public DescriptionBuilder getClient(ServiceConnector<DescriptionBuilder, ServiceClient3> c) {
		return builder;
	}

	/**
	 * No per-connection context is created, so closeContext has nothing to release.
	 */
	@Override
	public ServiceConnector<DescriptionBuilder, ServiceClient3> createContext() {
		return null;
	}

	/**
	 * Asks to be restarted when it exits.
	 */
	@Override
	public boolean isRestartOnExit() {
		return true;
	}

}
