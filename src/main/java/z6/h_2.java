package z6;

import kotlin.enums.EnumEntries;

public enum h_2 {
    STABLE,
    UNSTABLE;

    /**
     * Built once from values(), so entries follow declaration order: STABLE, then UNSTABLE.
     */
    private static final EnumEntries $ENTRIES = s3.a_2.n(values());
}
