package calbedor.hosting;

/**
 * What the lifecycle manager's hosting side is (app/platform/HostingManagerImpl): it keeps the servers
 * that the app hosts and stops them all when the platform shuts down.
 */
public interface ServiceShutdown {
}
