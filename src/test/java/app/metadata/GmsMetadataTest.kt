/*
 * Robolectric tests for GmsMetadata, whose constructors select different jobs: Play services
 * version code and service type from the package manager, a tween over animation vectors, sample
 * sizes from an MP4 stsz box, and typeface and font-failure delivery to a text helper. Each test
 * builds the case it checks and asserts on returned values, or, for the text helper, on what
 * reaches the view and helper after pump.
 */
package app.metadata

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Typeface
import android.media.AudioFormat
import android.widget.TextView
import app.animation.AnimationVector
import app.animation.Easing
import app.extractor.LeafBox
import app.format.TrackFormat
import app.media.ByteReader
import app.widget.TextHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.pump
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class GmsMetadataTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Installs a Play services package with the given version code and every listed permission
     * granted.
     */
    private fun installGms(versionCode: Int, permissions: Array<String>) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            this.versionCode = versionCode
            requestedPermissions = permissions
            requestedPermissionsFlags = IntArray(permissions.size) { PackageInfo.REQUESTED_PERMISSION_GRANTED }
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms" }
        })
    }

    @Test
    fun playServices_versionAndServiceType() {
        val metadata = GmsMetadata(app)
        // With no package installed the version code is 0.
        assertEquals(0, metadata.loadGmsVersionCode())
        installGms(2345, emptyArray())
        assertEquals(0, metadata.resolveServiceType())
        assertEquals(2345, metadata.loadGmsVersionCode())
        // A newer install with the C2DM send permission: the version stays 2345 because the first
        // value found is cached, and the service type becomes 2.
        installGms(2346, arrayOf("com.google.android.c2dm.permission.SEND"))
        assertEquals("cached once found", 2345, metadata.loadGmsVersionCode())
        assertEquals(2, metadata.resolveServiceType())
    }

    @Test
    fun tween_valuesAndVelocities() {
        val start = AnimationVector(0f, 100f)
        val end = AnimationVector(300f, 100f)
        // Duration 300 and delay 100 in milliseconds with linear easing, while play times are
        // given in microseconds.
        val linear = GmsMetadata(300, 100, Easing { it })
        assertEquals(300, linear.duration())
        assertEquals(100, linear.delay())
        // At 50 ms the delay has not passed, so the value stays at the start.
        assertEquals(0f, linear.valueAt(50_000, start, end, start)[0], 0f)
        // At 250 ms the fraction is (250 - 100) / 300 = 0.5, giving 150; the second component runs
        // from 100 to 100 and stays.
        assertEquals(150f, linear.valueAt(250_000, start, end, start)[0], 0.01f)
        assertEquals(100f, linear.valueAt(250_000, start, end, start)[1], 0f)
        // 300 units over 0.3 s is 1000 per second.
        assertEquals(1000f, linear.velocityAt(250_000, start, end, start)[0], 0.1f)
        // Past delay plus duration the value holds at the end.
        assertEquals(300f, linear.valueAt(900_000, start, end, start)[0], 0f)
        val eased = GmsMetadata(300, 100, Easing { it * it })
        // Quadratic easing turns 0.5 into 0.25, giving 75.
        assertEquals(75f, eased.valueAt(250_000, start, end, start)[0], 0.01f)
    }

    /**
     * Lays out the box as size, type, version and flags, fixed sample size, count and one int per
     * sample; with no sizes the count is 3.
     */
    private fun stsz(sampleSize: Int, vararg sizes: Int): LeafBox {
        val buffer = ByteBuffer.allocate(20 + 4 * sizes.size).putInt(20 + 4 * sizes.size).put("stsz".toByteArray())
            .putInt(0).putInt(sampleSize).putInt(if (sizes.isEmpty()) 3 else sizes.size)
        sizes.forEach { buffer.putInt(it) }
        return LeafBox(0x7374737a, ByteReader(buffer.array()))
    }

    @Test
    fun mp4_sampleSizes() {
        val video = TrackFormat("video/avc", 0, 0)
        // A non-zero fixed size: every sample is 512, and the count of 3 comes from the box.
        val fixed = GmsMetadata(stsz(512), video)
        assertEquals(3, fixed.sampleCount())
        assertEquals(512, fixed.fixedSampleSize())
        assertEquals(512, fixed.nextSampleSize())
        val each = GmsMetadata(stsz(0, 10, 20, 30), video)
        // Fixed size 0 means sizes per sample: fixedSampleSize is -1 and nextSampleSize reads them
        // in order.
        assertEquals(-1, each.fixedSampleSize())
        assertEquals(listOf(10, 20, 30), List(3) { each.nextSampleSize() })
        // 16-bit stereo PCM has 4-byte frames: a fixed size of 6 is not a whole number of frames
        // and reads as 4, while 8 is kept.
        val rawStereo = TrackFormat("audio/raw", AudioFormat.ENCODING_PCM_16BIT, 2)
        assertEquals("not whole frames", 4, GmsMetadata(stsz(6), rawStereo).fixedSampleSize())
        assertEquals(8, GmsMetadata(stsz(8), rawStereo).fixedSampleSize())
    }

    @Test
    fun typeface_weightAndFailure() {
        var set: Typeface? = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val helper = TextHelper(object : TextView(activity) {
            override fun setTypeface(tf: Typeface?) {
                set = tf
            }
        })
        activity.setContentView(helper.view)
        // With 700 and 2 the view ends up with a typeface other than DEFAULT; with -1 and 0 it
        // gets MONOSPACE as passed.
        GmsMetadata(helper, 700, 2).applyTypeface(Typeface.DEFAULT)
        pump(50)
        assertNotSame(Typeface.DEFAULT, set!!)
        GmsMetadata(helper, -1, 0).applyTypeface(Typeface.MONOSPACE)
        pump(50)
        assertSame(Typeface.MONOSPACE, set)
        // notifyOnMainThread(-3) ends with -3 stored as the helper's fontFailure.
        GmsMetadata(helper, 0, 0).notifyOnMainThread(-3)
        pump(50)
        assertEquals(-3, helper.fontFailure)
    }
}
