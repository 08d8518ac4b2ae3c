package app.platform;

/**
 * The platform's store of authentication data, handed out by ServiceHost.getSettings().
 */
public interface AuthDataStorageProvider {
}
