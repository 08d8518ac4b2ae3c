package e.e.a.h.providers;

import android.content.Context;

import java.util.Map;

/**
 * Returns the services to register, keyed by class.
 */
public interface ServiceProvider {
    /**
     * @param context Indicates the reference to the context object
     * @return
     *      The map consisting of set of services to be registered
     */
    Map<Class<?>, Object> getServices(Context context);
}
