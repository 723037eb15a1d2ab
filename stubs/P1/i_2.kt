// Stand-in for the media library's audio capabilities receiver (a library internal under a short
// name): keeps the audio attributes and routed device, and the capabilities it is told.
package P1

import android.media.AudioAttributes
import android.media.AudioDeviceInfo

class i_2(@JvmField val i: AudioAttributes? = null, @JvmField val h: AudioDeviceInfo? = null) {
    @Volatile
    var capabilities: e_2? = null
        private set

    fun a(capabilities: e_2) {
        this.capabilities = capabilities
    }
}
