/*
 * Tracks the default network through a ConnectivityManager callback registered at construction,
 * starting from whether an active network exists at that moment; the callback writes one
 * MutableStateFlow that isOnline and changes both expose.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the device has a usable default network, as a flow and as its current value. */
class NetworkMonitor(context: Context) {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
    private val online = MutableStateFlow(connectivityManager.activeNetwork != null)

    val isOnline: StateFlow<Boolean> = online
    /**
     * This is the same flow as isOnline; as a StateFlow it skips a value equal to the last one, so
     * repeated onAvailable calls emit only once.
     */
    val changes: Flow<Boolean> get() = isOnline

    init {
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                online.value = true
            }

            override fun onLost(network: Network) {
                online.value = false
            }
        })
    }
}
