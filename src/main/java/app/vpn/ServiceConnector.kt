/*
 * Binds to VPNService, creating it if needed, and mirrors the connection into the plug-in: tunnel
 * holds the service's binder while connected and is cleared when either side ends it.
 */
package app.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.prirarex.FlutterRalsavoPlugin
import com.tecclub.flutter_ralsavo.bg.VPNService

/**
 * Binds the VPN service; while it is bound, the plug-in's tunnel holds its binder.
 */
class ServiceConnector(private val context: Context, private val plugin: FlutterRalsavoPlugin) : ServiceConnection {
    private var bound = false

    fun connect() {
        // bound keeps bindService's result, so disconnect unbinds only after a bind that
        // succeeded.
        bound = context.bindService(Intent(context, VPNService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect() {
        if (bound) context.unbindService(this)
        bound = false
        // Cleared here as well, since onServiceDisconnected is not called when this side unbinds.
        plugin.tunnel = null
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        plugin.tunnel = service
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        plugin.tunnel = null
    }
}
