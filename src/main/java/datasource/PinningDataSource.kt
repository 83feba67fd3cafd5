/*
 * Supplies the stored SPKI pins, either of which may be null.
 */
package datasource

/** The stored primary and backup SPKI pins of the device certificate's server. */
interface PinningDataSource {
    suspend fun getSpkiPins(): Pair<String?, String?>
}
