/*
 * Tracks the process's default network by keeping at most one default-network callback registered.
 * start and stop are synchronized, so registering and clearing the callback happen under one lock.
 * defaultNetwork is volatile because the system callback writes it while other threads read it.
 */
package app.vpn

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import app.prirarex.AppRuntime
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor

/**
 * Follows the default network through AppRuntime's connectivity manager. The actor runs the
 * blocks sent to it one at a time.
 */
@OptIn(DelicateCoroutinesApi::class, ObsoleteCoroutinesApi::class)
object NetworkMonitorHolder {
    /**
     * The unlimited channel never suspends a sender, and the single loop runs each block to its
     * end before taking the next.
     */
    val networkActor = GlobalScope.actor<() -> Unit>(Dispatchers.IO, Channel.UNLIMITED) {
        for (block in channel) block()
    }

    @Volatile
    var defaultNetwork: Network? = null
        private set
    private var callback: ConnectivityManager.NetworkCallback? = null

    private fun connectivity() = AppRuntime.connectivityManager.value as ConnectivityManager

    @Synchronized
    fun start() {
        // A start while a callback is registered returns early, so a second callback is never
        // added.
        if (callback != null) return
        Log.d("DefaultNetworkMonitor", "Starting network monitor")
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                defaultNetwork = network
            }

            override fun onLost(network: Network) {
                // Only the current network is cleared; losing an older one keeps the newer
                // default.
                if (defaultNetwork == network) defaultNetwork = null
            }
        }
        connectivity().registerDefaultNetworkCallback(networkCallback)
        callback = networkCallback
    }

    @Synchronized
    fun stop() {
        callback?.let { connectivity().unregisterNetworkCallback(it) }
        callback = null
        defaultNetwork = null
    }
}
