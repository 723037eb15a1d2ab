/*
 * Checks that SystemServiceProvider, built with an int kind and then invoked, returns the object
 * expected for that kind once FlutterRalsavoPlugin is attached to an engine. It also checks that
 * NullSupplier gives null. Attaching first matters because the kinds answer from the contexts the
 * attach sets. The package info is edited through the shadow PackageManager so the version kinds
 * have known values to return.
 */
package app.ralsavo

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.PowerManager
import app.defaults.NullSupplier
import app.options.OptionSet
import app.prirarex.AppRuntime
import app.prirarex.FlutterRalsavoPlugin
import app.registry.SharedRegistry
import com.adapty.flutter.AdaptyFlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun everyKindAnswersFromTheContextsTheAttachSets() {
        FlutterRalsavoPlugin().onAttachedToEngine(FlutterPluginBinding(app, BinaryMessenger()))
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        info.versionName = "2.5.0"
        // Android keeps versionCodeMajor in the high 32 bits, so (3 shl 32) + 42 = 12884901930;
        // kinds 14 and 22 should return it unchanged.
        info.longVersionCode = (3L shl 32) + 42
        val preferences = SystemServiceProvider(0)() as SharedPreferences
        preferences.edit().putString("k", "v").commit()
        assertEquals("v", app.getSharedPreferences("flutter_ralsavo_preferences", 0).getString("k", null))
        assertTrue(SystemServiceProvider(1)() is AdaptyFlutterPlugin)
        // Kind 4 should build a new SharedRegistry on each call, so two calls give two different
        // objects.
        assertNotSame(SystemServiceProvider(4)() as SharedRegistry, SystemServiceProvider(4)())
        assertEquals(1, (SystemServiceProvider(6)() as OptionSet).flags)
        // Kinds 7 to 14 and 15 to 22 should give the same eight answers; the offsets 0 and 8 check
        // both ranges.
        for (offset in listOf(0, 8)) {
            assertTrue(SystemServiceProvider(7 + offset)() is PowerManager)
            assertTrue(SystemServiceProvider(8 + offset)() is ConnectivityManager)
            assertTrue(SystemServiceProvider(9 + offset)() is PackageManager)
            assertTrue(SystemServiceProvider(10 + offset)() is NotificationManager)
            assertTrue(SystemServiceProvider(11 + offset)() is WifiManager)
            assertTrue(SystemServiceProvider(12 + offset)() is ClipboardManager)
            assertEquals("2.5.0", SystemServiceProvider(13 + offset)())
            assertEquals((3L shl 32) + 42, SystemServiceProvider(14 + offset)())
        }
        assertTrue(AppRuntime.powerManager.value is PowerManager)
        // Once the package is removed, kind 13 should fall back to "com.example.flutter_ralsavo"
        // and kind 22 to 0L.
        shadowOf(app.packageManager).removePackage(app.packageName)
        assertEquals("com.example.flutter_ralsavo", SystemServiceProvider(13)())
        assertEquals(0L, SystemServiceProvider(22)())
    }

    @Test
    fun nullSupplierYieldsNull() {
        assertNull(NullSupplier())
    }
}
