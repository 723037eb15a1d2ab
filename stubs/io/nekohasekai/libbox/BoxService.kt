// Stand-in for the VPN core's box service (native, unserved). It parses the config, opens the
// tun the config asks for through the platform, counts the bytes it reads from it and logs what
// it does to the command server it is joined to. It routes no traffic, so nothing is written
// down the tun and the downlink count stays what it measured: none.
package io.nekohasekai.libbox

import android.os.ParcelFileDescriptor
import go.Seq
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong

class BoxService(configContent: String, private val platformInterface: PlatformInterface) {
    private val config = JSONObject(configContent)
    val refnum = Seq.register(this)
    internal var server: CommandServer? = null
    internal val uplinkTotal = AtomicLong()
    internal val downlinkTotal = AtomicLong()
    private var tun: ParcelFileDescriptor? = null
    @Volatile
    var isPaused = false
        private set

    private fun log(message: String) {
        server?.writeMessage(message)
    }

    fun start() {
        val inbounds = config.optJSONArray("inbounds")
        for (i in 0 until (inbounds?.length() ?: 0)) {
            val inbound = inbounds!!.getJSONObject(i)
            val type = inbound.getString("type")
            if (type == "tun") {
                val addresses = inbound.optJSONArray("address")
                val list = (0 until (addresses?.length() ?: 0)).map { addresses!!.getString(it) }
                val fd = platformInterface.openTun(TunOptions(inbound.optInt("mtu", 9000), list))
                tun = ParcelFileDescriptor.fromFd(fd).also { readTun(it) }
            }
            log("inbound/$type[${inbound.optString("tag", type)}]: started")
        }
        val outbounds = config.optJSONArray("outbounds")
        for (i in 0 until (outbounds?.length() ?: 0)) {
            val outbound = outbounds!!.getJSONObject(i)
            log("outbound/${outbound.getString("type")}[${outbound.optString("tag")}]: ready")
        }
        log("box started")
    }

    private fun readTun(fd: ParcelFileDescriptor) {
        Thread {
            val buffer = ByteArray(65536)
            runCatching {
                ParcelFileDescriptor.AutoCloseInputStream(fd).use { input ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        uplinkTotal.addAndGet(n.toLong())
                    }
                }
            }
        }.apply { isDaemon = true }.start()
    }

    fun pause() {
        isPaused = true
        log("service paused")
    }

    fun wake() {
        isPaused = false
        log("service woke up")
    }

    private var closed = false

    /** Closing twice is an error, as in the core. */
    fun close() {
        check(!closed) { "box already closed" }
        closed = true
        tun?.close()
        tun = null
        log("box closed")
    }
}
