package app.maps.delegate;

import C2.i_2;

import E3.x_2;

import F3.w_2;

import android.os.RemoteException;

/**
 * Two remote lifecycle calls in one class, picked by stage. Stage 0 reports type 4 and sends call
 * 12. Any other stage reports type 5 and sends call 3.
 */
public final class MapViewLifecycleTask implements LifecycleTask {
    public final int stage;
    public final x_2 lifecycleDelegate;

    public MapViewLifecycleTask(x_2 lifecycleDelegate, int stage) {
        this.stage = stage;
        this.lifecycleDelegate = lifecycleDelegate;
    }

    @Override
    public final int getTaskType() {
        // Keep this switch in step with run(), so that a stage reports the type of the call it
        // sends.
        switch (this.stage) {
            case 0 -> {
                return 4;
            }
            default -> {
                return 5;
            }
        }
    }

    @Override
    public final void run() {
        switch (this.stage) {
            case 0 -> {
                i_2 mapDelegate = (i_2) this.lifecycleDelegate.a;
                mapDelegate.getClass();
                try {
                    // Declares RemoteException for the handler below.
                    if (false) {
                        throw (RemoteException) null;
                    }
                    A3.a_2 mapClientProxy = (w_2) mapDelegate.d;
                    mapClientProxy.Y1(mapClientProxy.X1(), 12);
                } catch (RemoteException remoteException) {
                    // RemoteException is rethrown wrapped, so run() itself declares no checked
                    // exception.
                    throw new B3.b_2(remoteException);
                }
            }
            default -> {
                i_2 mapDelegate = (i_2) this.lifecycleDelegate.a;
                mapDelegate.getClass();
                try {
                    // Declares RemoteException for the handler below.
                    if (false) {
                        throw (RemoteException) null;
                    }
                    A3.a_2 mapClientProxy = (w_2) mapDelegate.d;
                    mapClientProxy.Y1(mapClientProxy.X1(), 3);
                } catch (RemoteException remoteException) {
                    throw new B3.b_2(remoteException);
                }
            }
        }
    }
}
