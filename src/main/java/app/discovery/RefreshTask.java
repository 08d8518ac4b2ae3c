/*
 * Runs the registrar's announceDiscovery as a Runnable, passing the force flag fixed at
 * construction.
 */
package app.discovery;

/**
 * Runs the registrar's discovery announcement.
 */
public class RefreshTask implements Runnable {
	public final RegistrarService registrar;
	public final boolean force;

	public RefreshTask(RegistrarService r, boolean aForce) {
		registrar = r;
		force = aForce;
	}

	@Override
	public void run() {
		registrar.announceDiscovery(force);
	}
}
