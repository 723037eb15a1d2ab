/*
 * The Android VPN service that hosts RalsaVoService and acts as its platform interface. Each start
 * command first moves to the foreground with a low-importance notification, then hands the intent
 * to the box. A bind carrying the VPN service action goes to the system; any other bind gets a
 * plain binder. openTun builds the tun from the box's options and stores its descriptor on the
 * box, which closes it on reload.
 */
package com.tecclub.flutter_ralsavo.bg

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.Binder
import android.os.IBinder
import app.vpn.RalsaVoService
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.TunOptions

/**
 * The Android VPN service: runs in the foreground, hands its start to RalsaVoService and opens
 * the tun the box asks for.
 */
class VPNService : VpnService(), PlatformInterface {
    val box = RalsaVoService(this, this)
    private val binder = Binder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Runs on every start; creating a channel whose id exists does not add a second one.
        manager.createNotificationChannel(NotificationChannel("service", "VPN service", NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(this, "service")
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setContentTitle("VPN")
            .build()
        startForeground(1, notification)
        box.onStartCommand(intent)
        // Not sticky: after the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? =
        if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onRevoke() = box.closeService()

    override fun onDestroy() {
        box.onDestroy()
        super.onDestroy()
    }

    override fun openTun(options: TunOptions): Int {
        // prepare returns an intent while the user has not granted VPN consent; the box then gets
        // an error instead of a descriptor.
        if (prepare(this) != null) error("android: missing vpn permission")
        val builder = Builder().setSession("VPN").setMtu(options.mtu)
        options.inet4Address.forEach {
            val (address, prefix) = it.split('/')
            builder.addAddress(address, prefix.toInt())
        }
        // A single default route sends all IPv4 traffic into the tun.
        builder.addRoute("0.0.0.0", 0)
        val tun = builder.establish() ?: error("android: the application is not prepared or is revoked")
        box.tunFd = tun
        return tun.fd
    }
}
