package app.maps.delegate;

import A3.s_2;

import C2.i_2;

import E3.p_2;
import E3.x_2;

import F3.t_2;
import F3.w_2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.dynamic.IObjectWrapper$Stub;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Creates the remote map view and installs it in the container. Reports task type 1.
 */
public final class MapViewCreateTask implements LifecycleTask {
    public final x_2 lifecycleDelegate;
    public final Bundle savedState;

    public MapViewCreateTask(x_2 lifecycleDelegate, Bundle savedState) {
        this.lifecycleDelegate = lifecycleDelegate;
        this.savedState = savedState;
    }

    @Override
    public final int getTaskType() {
        return 1;
    }

    @Override
    public final void run() {
        i_2 mapDelegate = (i_2) this.lifecycleDelegate.a;
        Bundle bundle = this.savedState;
        mapDelegate.getClass();
        try {
            Bundle mapOptionsBundle = new Bundle();
            // The same helper runs before and after call 2: first savedState into a fresh bundle,
            // then that bundle back into savedState.
            t_2.Y(bundle, mapOptionsBundle);

            A3.a_2 mapClientProxy = (w_2) mapDelegate.d;
            Parcel parcel = mapClientProxy.X1();
            s_2.c(parcel, mapOptionsBundle);
            mapClientProxy.Y1(parcel, 2);

            t_2.Y(mapOptionsBundle, bundle);

            // Call 8 returns the view as a binder. The reply parcel is recycled only after the
            // binder is read.
            Parcel initResultParcel = mapClientProxy.j(mapClientProxy.X1(), 8);
            ViewWrapper mapViewWrapper = IObjectWrapper$Stub.asInterface(initResultParcel.readStrongBinder());
            initResultParcel.recycle();

            mapDelegate.f = (View) ObjectWrapper.unwrap(mapViewWrapper);
            ViewGroup mapContainer = (p_2) mapDelegate.c;
            // Emptying the container first keeps at most one map view in it if this task runs
            // again.
            mapContainer.removeAllViews();
            mapContainer.addView((View) mapDelegate.f);
        } catch (RemoteException remoteException) {
            throw new B3.b_2(remoteException);
        }
    }
}
