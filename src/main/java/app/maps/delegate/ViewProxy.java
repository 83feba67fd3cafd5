package app.maps.delegate;

import android.os.IBinder;

/**
 * Wraps an IBinder under the given interface descriptor. It adds no members of its own.
 */
public final class ViewProxy extends A3.a_2 implements ViewWrapper {
    public ViewProxy(IBinder binder, String interfaceDescriptor, int methodOffset) {
        super(binder, interfaceDescriptor, methodOffset);
    }
}
