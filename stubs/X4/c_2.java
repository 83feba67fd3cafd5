/*
 * Hilt's dagger.hilt.android.internal.managers.ServiceComponentManager under its build-obfuscated name
 * X4.c_2, handing on to the real one: a() is generatedComponent(), the service's component built
 * through the application's ServiceComponentBuilderEntryPoint.
 */
package X4;

import android.app.Service;
import dagger.hilt.android.internal.managers.ServiceComponentManager;

public final class c_2 {
    private final ServiceComponentManager manager;

    public c_2(Service service) {
        manager = new ServiceComponentManager(service);
    }

    public Object a() {
        return manager.generatedComponent();
    }
}
