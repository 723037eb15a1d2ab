/*
 * Supplies a value chosen by kind, computed anew on each invoke. Kind 0 gives the app's private
 * preferences. Kinds 1 to 3 return values from static accessors on imported plugin classes; 4 and
 * 5 give a new SharedRegistry, and 6 an OptionSet. Kinds 7 to 14 fetch system services, the
 * package manager and version data through PluginContext. Kinds 15 onward fetch the same set
 * through AppContextProvider.
 */
package app.ralsavo

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager

import com.adapty.flutter.AdaptyFlutterPlugin
import com.adapty.flutter.AdaptyOnboardingNativeView
import com.adapty.flutter.AdaptyPaywallNativeView

import app.options.OptionSet
import app.plugin.PluginContext
import app.provider.AppContextProvider
import app.registry.SharedRegistry
import app.prirarex.AppRuntime
import app.prirarex.ContextHolder

// Produces one of several app-wide values, selected by kind.
class SystemServiceProvider(val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        val context: Context
        // Returned as the version name when the lookup in kind 13 or 21 throws
        // NameNotFoundException.
        val fallbackVersionName = "com.example.flutter_ralsavo"

        return when (kind) {
            0 -> {
                context = AppRuntime.sharedContext
                // Private mode keeps the preferences file readable only by this app.
                PluginContext.get().getSharedPreferences("flutter_ralsavo_preferences", Context.MODE_PRIVATE)
            }
            1 -> AdaptyFlutterPlugin.c()
            2 -> AdaptyOnboardingNativeView.a()
            3 -> AdaptyPaywallNativeView.a()
            // Kinds 4 and 5 each return a new registry per call, so callers never share one
            // instance through this provider.
            4 -> SharedRegistry()
            5 -> SharedRegistry()
            6 -> OptionSet(1)
            7 -> {
                context = AppRuntime.sharedContext
                PluginContext.get().getSystemService(Context.POWER_SERVICE) as PowerManager
            }
            8 -> {
                context = AppRuntime.sharedContext
                PluginContext.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }
            9 -> {
                context = AppRuntime.sharedContext
                PluginContext.get().packageManager
            }
            10 -> {
                context = AppRuntime.sharedContext
                PluginContext.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            11 -> {
                context = AppRuntime.sharedContext
                PluginContext.get().getSystemService(Context.WIFI_SERVICE) as WifiManager
            }
            12 -> {
                context = AppRuntime.sharedContext
                PluginContext.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            }
            13 -> {
                context = AppRuntime.sharedContext
                try {
                    // Looks up this app's own package; failure falls back to the fixed name above.
                    PluginContext.get().packageManager.getPackageInfo(PluginContext.get().packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    fallbackVersionName
                }
            }
            14 -> {
                context = AppRuntime.sharedContext
                try {
                    // longVersionCode exists only from API 28, so older versions widen the int
                    // versionCode; both paths return a Long, with 0 on failure.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        PluginContext.get().packageManager.getPackageInfo(PluginContext.get().packageName, 0).longVersionCode
                    } else {
                        PluginContext.get().packageManager.getPackageInfo(PluginContext.get().packageName, 0).versionCode.toLong()
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    0L
                }
            }
            15 -> {
                // Kinds 15 to 21 and the fallback mirror kinds 7 to 14 in order, but go through
                // AppContextProvider instead of PluginContext.
                context = ContextHolder.sharedAppContext
                AppContextProvider.get().getSystemService(Context.POWER_SERVICE) as PowerManager
            }
            16 -> {
                context = ContextHolder.sharedAppContext
                AppContextProvider.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }
            17 -> {
                context = ContextHolder.sharedAppContext
                AppContextProvider.get().packageManager
            }
            18 -> {
                context = ContextHolder.sharedAppContext
                AppContextProvider.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            19 -> {
                context = ContextHolder.sharedAppContext
                AppContextProvider.get().getSystemService(Context.WIFI_SERVICE) as WifiManager
            }
            20 -> {
                context = ContextHolder.sharedAppContext
                AppContextProvider.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            }
            21 -> {
                context = ContextHolder.sharedAppContext
                try {
                    AppContextProvider.get().packageManager.getPackageInfo(AppContextProvider.get().packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    fallbackVersionName
                }
            }
            else -> {
                // Every kind above 21 lands here, not just 22, and returns the long version code.
                context = ContextHolder.sharedAppContext
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        AppContextProvider.get().packageManager.getPackageInfo(AppContextProvider.get().packageName, 0).longVersionCode
                    } else {
                        AppContextProvider.get().packageManager.getPackageInfo(AppContextProvider.get().packageName, 0).versionCode.toLong()
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    0L
                }
            }
        }
    }
}
