// Stand-in for the work library's logger (a library internal under a short name): debug lines to
// the Android log.
package o3

import android.util.Log

class q_2 {
    fun a(tag: String, message: String) {
        Log.d(tag, message)
    }

    companion object {
        private val logger = q_2()

        @JvmStatic
        fun d(): q_2 = logger
    }
}
