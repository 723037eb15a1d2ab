package app.platform

import android.os.Build

object PlatformChecks {
    /** True from Android 8.0 (API 26) on. */
    @JvmStatic
    fun isRecent(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
