package app.camera;

import androidx.camera.core.impl.Z_2;

import java.util.ArrayList;

import logging.Logger;
import offload.SurfaceOffloadConfig;

public final class SurfaceOffloadBuilder {
    public boolean isFormatSupported = false;
    public boolean secondaryOffloadSupported = false;
    public boolean secondaryOffloadEnabled = false;

    public SurfaceOffloadConfig build() {
        // Either secondary flag requires isFormatSupported, so every built config keeps that rule.
        if (!isFormatSupported
                && (secondaryOffloadSupported || secondaryOffloadEnabled)) {
            throw new IllegalStateException(
                    "Secondary offload attribute fields are true but primary isFormatSupported is "
                            + "false");
        } else {
            return new SurfaceOffloadConfig(this);
        }
    }


    public void forceCloseSurfaces(ArrayList<Z_2> surfaceList) {
        // Nothing happens when all three flags are false or the list is null. The debug line is
        // logged once per call, even for an empty list.
        if ((isFormatSupported
                || secondaryOffloadSupported
                || secondaryOffloadEnabled) && surfaceList != null) {
            for (Z_2 surface : surfaceList) {
                surface.a(); // 여기 종료
            }
            Logger.debug("ForceCloseDeferrableSurface", "deferrableSurface closed");
        }
    }


}
