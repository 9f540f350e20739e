package com.dranebex.ui.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData
import com.dranebex.ui.model.KusEvent

/** Maps the connection state to events that are true when the device connects again after being offline. */
internal fun reconnectEvents(offline: Boolean = false): (Boolean) -> KusEvent<Boolean> {
    // Starts from the given state; each call records the new state for the next one.
    var wasOffline = offline
    // false then true gives true; true then true gives false; with offline = true, a first true
    // gives true.
    return { connected -> KusEvent(connected && wasOffline).also { wasOffline = !connected } }
}

/** Whether the device is connected, from the system's connectivity, while observed. */
internal class KusNetworkMonitor(context: Context) {
    /**
     * Throws if the system returns no connectivity service.
     */
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!

    private val networkState = object : LiveData<Boolean>() {
        private val callback = object : ConnectivityManager.NetworkCallback() {
            // postValue is used because network callbacks arrive off the main thread.
            override fun onAvailable(network: Network) = postValue(true)
            override fun onLost(network: Network) = postValue(false)
        }

        override fun onActive() {
            @Suppress("DEPRECATION")
            value = connectivityManager.activeNetworkInfo?.isConnected == true
            connectivityManager.registerDefaultNetworkCallback(callback)
        }

        // Unregistered once nothing observes, so the callback lives only while the data is
        // observed.
        override fun onInactive() = connectivityManager.unregisterNetworkCallback(callback)
    }

    fun observeNetworkState(): LiveData<Boolean> = networkState
}
