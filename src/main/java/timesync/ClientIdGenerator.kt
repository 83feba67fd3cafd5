/*
 * Each call returns a new random, version 4 UUID.
 */
package timesync

import java.util.UUID

/** Transaction ids for tracking events. */
object ClientIdGenerator {
    fun generate(): UUID = UUID.randomUUID()
}
