/*
 * Looks up package information through one context's package manager.
 */
package app.wrappers

import android.content.Context
import android.content.pm.PackageInfo

/**
 * Package manager calls for one context.
 */
class PackageWrappers(val context: Context) {
    /**
     * Throws PackageManager.NameNotFoundException when the package is not installed.
     */
    fun packageInfo(flags: Int, packageName: String): PackageInfo =
        context.packageManager.getPackageInfo(packageName, flags)

    companion object {
        // The application context is preferred; when it is null, the given context is used.
        @JvmStatic
        fun of(context: Context) = PackageWrappers(context.applicationContext ?: context)
    }
}
