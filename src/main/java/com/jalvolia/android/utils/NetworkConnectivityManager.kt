/*
 * Keeps one observable flag for network presence per application context. It starts from whether
 * an active network exists; the default-network callback then sets it when the network is gained
 * or lost, and refresh re-reads it on demand.
 */
package com.jalvolia.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks whether the device has a network.
 */
class NetworkConnectivityManager private constructor(private val context: Context) {

    /**
     * Declared above _isConnected because checkConnection reads it during construction; if the two
     * were swapped, it would still be null at that point and the read would throw.
     */
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val _isConnected = MutableStateFlow(checkConnection())
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    init {
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                _isConnected.value = true
            }

            override fun onLost(network: Network) {
                Log.d("NetworkConnectivity", "Network lost")
                _isConnected.value = false
            }
        })
    }

    fun checkConnection(): Boolean = connectivityManager.activeNetwork != null

    fun refresh() {
        _isConnected.value = checkConnection()
    }

    companion object {
        @Volatile
        private var instance: NetworkConnectivityManager? = null

        fun getInstance(context: Context): NetworkConnectivityManager = synchronized(this) {
            // The cached instance is reused only if it was built for the same application context;
            // otherwise a new one replaces it.
            instance?.takeIf { it.context == context.applicationContext }
                ?: NetworkConnectivityManager(context.applicationContext).also { instance = it }
        }
    }
}
