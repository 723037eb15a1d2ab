// Stand-in for the media library's audio capabilities (a library internal under a short name):
// the encodings and channel count an HDMI audio plug intent reports, or plain stereo PCM.
package P1

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager

data class e_2(val encodings: List<Int>, val maxChannelCount: Int) {
    companion object {
        @JvmField
        val DEFAULT = e_2(listOf(AudioFormat.ENCODING_PCM_16BIT), 2)

        @JvmStatic
        fun c(context: Context, intent: Intent?, attributes: AudioAttributes?, device: AudioDeviceInfo?): e_2 {
            if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) != 1) return DEFAULT
            val encodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS)?.toList() ?: DEFAULT.encodings
            return e_2(encodings.sorted(), intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 8))
        }
    }
}
