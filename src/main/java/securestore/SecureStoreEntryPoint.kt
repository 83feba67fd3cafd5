/*
 * Lets code that Hilt does not inject obtain DeviceSecurePrefs from the SingletonComponent through
 * EntryPoints.
 */
package securestore

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** What MainActivity takes from the app component for the device-info channel. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface SecureStoreEntryPoint {
    fun deviceSecurePrefs(): DeviceSecurePrefs
}
