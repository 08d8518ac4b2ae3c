/*
 * Platform component providing a settings provider and a database provider.
 */
package app.platform.registrar;

import app.platform.AuthDataStorageProvider;
import app.platform.DatabaseProvider;
import app.platform.PlatformComponent;

public interface ServiceHost extends PlatformComponent {
    AuthDataStorageProvider getSettings();

    DatabaseProvider getInfo();
}
