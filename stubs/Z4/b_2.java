/*
 * Hilt's dagger.hilt.internal.GeneratedComponentManager under its build-obfuscated name Z4.b_2, whose
 * generatedComponent() is a() there.
 */
package Z4;

import dagger.hilt.internal.GeneratedComponentManager;

public interface b_2 extends GeneratedComponentManager<Object> {
    Object a();

    @Override
    default Object generatedComponent() {
        return a();
    }
}
