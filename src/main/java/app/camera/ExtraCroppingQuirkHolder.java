package app.camera;

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;

import registry.QuirkRegistry;

public final class ExtraCroppingQuirkHolder {
    public final ExtraCroppingQuirk extraCroppingQuirk;

    public ExtraCroppingQuirkHolder(int kind) {
        // Both branches read the same shared registry entry, so kind has no effect. The stored
        // quirk may be null.
        switch (kind) {
            case 1:
                this.extraCroppingQuirk = (ExtraCroppingQuirk) QuirkRegistry.instance.get(ExtraCroppingQuirk.class);
                break;
            default:
                this.extraCroppingQuirk = (ExtraCroppingQuirk) QuirkRegistry.instance.get(ExtraCroppingQuirk.class);
        }
    }
}
