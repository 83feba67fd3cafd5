/*
 * Builds a lookup from a WarningPriority ordinal to a case number, CRITICAL 1, HIGH 2, MEDIUM 3
 * and LOW 4, for switches over priorities.
 */
package app.tracking2;

import th.co.solbevia.lastmile.domain.entities.WarningPriority;

public abstract class WarningPriorityMapping {
    public static final int[] $SwitchMap$th$co$solbevia$lastmile$domain$entities$WarningPriority;

    static {
        // Sized from the enum at class load, so any constant not listed keeps 0 and matches no
        // case number. A listed constant missing at run time raises NoSuchFieldError, which is
        // swallowed while the other entries are still filled.
        int[] ordinals = new int[WarningPriority.values().length];
        try {
            ordinals[WarningPriority.CRITICAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[WarningPriority.HIGH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[WarningPriority.MEDIUM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[WarningPriority.LOW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$th$co$solbevia$lastmile$domain$entities$WarningPriority = ordinals;
    }
}
