package app.platform;

/**
 * The lifecycle manager's access to the services it hosts and finds, made when it starts
 * (CalbeDorLifecycleManager.StartTask).
 */
public class ServiceSession {
    public final CalbeDorLifecycleManager manager;

    public ServiceSession(CalbeDorLifecycleManager manager) {
        this.manager = manager;
    }
}
