package app.media

import android.media.AudioFormat

object MediaUtil {
    /** Bytes in one PCM frame: bytes per sample times the channel count. */
    @JvmStatic
    fun frameSize(encoding: Int, channelCount: Int): Int {
        val bytesPerSample = when (encoding) {
            AudioFormat.ENCODING_PCM_8BIT -> 1
            AudioFormat.ENCODING_PCM_16BIT -> 2
            AudioFormat.ENCODING_PCM_24BIT_PACKED -> 3
            AudioFormat.ENCODING_PCM_32BIT, AudioFormat.ENCODING_PCM_FLOAT -> 4
            else -> throw IllegalArgumentException("Not a PCM encoding: $encoding")
        }
        return bytesPerSample * channelCount
    }
}
