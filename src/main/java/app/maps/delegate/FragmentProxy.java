package app.maps.delegate;

import android.os.IBinder;

/**
 * Wraps an IBinder under the given interface descriptor. It adds no members of its own.
 */
public final class FragmentProxy extends A3.a_2 implements FragmentDelegate {
    public FragmentProxy(IBinder binder, String interfaceDescriptor, int methodOffset) {
        super(binder, interfaceDescriptor, methodOffset);
    }
}
