/*
 * Forwards warnings to the Android log under the given tag.
 */
package app.media

import android.util.Log

object MediaLog {
    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
