package app.camera;

import androidx.camera.camera2.internal.compat.quirk.AutoFlashUnderExposedQuirk;
import androidx.camera.camera2.internal.compat.quirk.CaptureIntentPreviewQuirk;
import androidx.camera.camera2.internal.compat.quirk.CrashWhenTakingPhotoWithAutoFlashAEModeQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailWithAutoFlashQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk;

import java.util.Iterator;

import registry.QuirkRegistry;
import quirks.QuirkContainer;

/**
 * Computes two quirk flags, chosen by kind. Kinds 1 and 2 read only the given container. Any other
 * kind also consults the shared QuirkRegistry.
 */
public final class CameraQuirkFlags {
    public boolean hasCaptureWorkaround;
    public final boolean hasAutoFlashQuirk;

    public CameraQuirkFlags(QuirkContainer quirkContainer,int kind) {
        switch (kind){
            case 1:
                hasCaptureWorkaround = false;
                this.hasAutoFlashQuirk = quirkContainer.get(AutoFlashUnderExposedQuirk.class) != null;
                break;
            case 2:
                boolean flag = false;
                // The flag becomes true at the first quirk whose b() returns true, and the loop
                // stops there. If no quirk qualifies, or there are none, it stays false.
                Iterator it = quirkContainer.getAll(CaptureIntentPreviewQuirk.class).iterator();

                while(true) {
                    if (it.hasNext()) {
                        CaptureIntentPreviewQuirk quirk = (CaptureIntentPreviewQuirk)it.next();
                        if (!quirk.b()) {
                            continue;
                        }

                        flag = true;
                    }

                    this.hasAutoFlashQuirk = flag;
                    this.hasCaptureWorkaround = quirkContainer.contains(ImageCaptureFailedForVideoSnapshotQuirk.class);
                    break;
                }
                break;
            default:
                this.hasAutoFlashQuirk = quirkContainer.contains(ImageCaptureFailWithAutoFlashQuirk.class);
                // This flag comes from the shared registry, not from quirkContainer.
                this.hasCaptureWorkaround = QuirkRegistry.instance.get(CrashWhenTakingPhotoWithAutoFlashAEModeQuirk.class) != null;
        }

    }
}
