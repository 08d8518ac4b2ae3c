/*
 * Contract that decides, string by string, whether a value is allowed.
 */
package e.e.a.h.network;

import app.platform.PlatformComponent;

public interface StringFilter extends PlatformComponent {

    public boolean isAllowed(String string);
}
