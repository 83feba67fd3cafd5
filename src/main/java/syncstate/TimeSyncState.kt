/*
 * Holds process-wide sync flags; @Volatile makes each write visible to every thread at once.
 */
package syncstate

/**
 * Whether the Flutter side reported in (and the time was synced) and when. Within 90 s of
 * [lastSyncTime] tokens are asked from Flutter; [isSynced] is cleared when a Flutter request times out.
 */
object TimeSyncState {
    @Volatile
    var isSynced: Boolean = false

    @Volatile
    var lastSyncTime: Long = 0L
}
