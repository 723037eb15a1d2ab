/*
 * One class serves several unrelated roles, each set up by a different constructor that decides
 * what context holds and what the two integers mean. As an animation spec, gmsVersionCode is the
 * duration, serviceType is the delay, and a FloatSpecAdapter over a TweenSpec computes values and
 * velocities. As a sample size source, it holds a fixed size, or -1 for per-sample sizes, plus the
 * sample count. Other constructors keep a Context for Google Play services lookups, a weak
 * TextHelper reference for applying typefaces, a lambda or a SparseArray. A method called on an
 * instance built for another role fails its cast on context.
 */
package app.metadata

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray

import app.animation.AnimationVector
import app.animation.DurationAnimationSpec
import app.animation.Easing
import app.animation.TweenSpec
import app.extractor.LeafBox
import app.extractor.SampleSizeSource
import app.fonts.FontFailureTask
import app.format.TrackFormat
import app.media.ByteReader
import app.media.MediaLog
import app.media.MediaUtil
import app.platform.PlatformChecks
import app.tasks.IndexedTask
import app.vectorized.FloatSpecAdapter
import app.widget.TextHelper
import app.wrappers.PackageWrappers

import java.lang.ref.WeakReference

import kotlin.jvm.internal.Lambda

// The fields take a different meaning depending on which constructor built the instance.
class GmsMetadata : DurationAnimationSpec, SampleSizeSource {
    /**
     * Holds a Lambda, Context, WeakReference, FloatSpecAdapter, SparseArray or byte reader
     * depending on the constructor; each method casts it to the type its role expects.
     */
    val context: Any
    /**
     * In the Context role 0 means not yet loaded; in the sample role -1 means sizes vary per
     * sample; in the typeface role -1 means keep the typeface's own weight.
     */
    var gmsVersionCode: Int = 0
    /**
     * In the Context role 0 means not yet resolved; in the sample role it is the sample count; in
     * the typeface role bit value 2 selects italics.
     */
    var serviceType: Int = 0

    constructor(gmsVersionCode: Int, serviceType: Int, function: Function0<*>) {
        this.gmsVersionCode = gmsVersionCode
        this.serviceType = serviceType
        this.context = function as Lambda<*>
    }

    /**
     * Both numbers start at 0, so the first loadGmsVersionCode and resolveServiceType calls
     * perform the lookups.
     */
    constructor(context: Context) {
        this.serviceType = 0
        this.context = context
    }

    constructor(holder: TextHelper, gmsVersionCode: Int, serviceType: Int) {
        this.context = WeakReference(holder)
        this.gmsVersionCode = gmsVersionCode
        this.serviceType = serviceType
    }

    /**
     * Duration and delay are kept in the fields and also passed to the TweenSpec that the adapter
     * wraps, so both views agree.
     */
    constructor(gmsVersionCode: Int, serviceType: Int, easing: Easing) {
        this.gmsVersionCode = gmsVersionCode
        this.serviceType = serviceType
        this.context = FloatSpecAdapter(TweenSpec(gmsVersionCode, serviceType, easing))
    }

    constructor(gmsVersionCode: Int, serviceType: Int, sparse: SparseArray<*>) {
        this.gmsVersionCode = gmsVersionCode
        this.serviceType = serviceType
        this.context = sparse
    }

    /**
     * Skips the first 12 bytes of the box data, then reads the fixed sample size and the sample
     * count in that order, leaving the reader where nextSampleSize continues.
     */
    constructor(box: LeafBox, sample: TrackFormat) {
        this.context = box.data
        (this.context as ByteReader).setPosition(12)
        var sampleSize = (this.context as ByteReader).readUnsignedInt()
        if ("audio/raw" == sample.mimeType) {
            val frameSize = MediaUtil.frameSize(sample.encoding, sample.channelCount)
            // For raw audio, a zero size or one that is not a multiple of the frame size is
            // replaced by the frame size; for example 6 with 4-byte frames becomes 4.
            if (sampleSize == 0 || sampleSize % frameSize != 0) {
                MediaLog.warn("AtomParsers", "Audio sample size mismatch. stsd sample size: " + frameSize + ", stsz sample size: " + sampleSize)
                sampleSize = frameSize
            }
        }
        // A size of 0 is stored as -1, switching nextSampleSize to reading one size per sample.
        this.gmsVersionCode = if (sampleSize == 0) -1 else sampleSize
        this.serviceType = (this.context as ByteReader).readUnsignedInt()
    }

    override fun duration(): Int {
        return this.gmsVersionCode
    }

    override fun valueAt(timeUs: Long, first: AnimationVector, second: AnimationVector, third: AnimationVector): AnimationVector {
        return (this.context as FloatSpecAdapter).valueAt(timeUs, first, second, third)
    }

    override fun delay(): Int {
        return this.serviceType
    }

    override fun velocityAt(timeUs: Long, first: AnimationVector, second: AnimationVector, third: AnimationVector): AnimationVector {
        return (this.context as FloatSpecAdapter).velocityAt(timeUs, first, second, third)
    }

    /**
     * With a fixed size every call returns it; with -1 each call reads the next size from the
     * reader, so calls must follow sample order and stop at the sample count.
     */
    override fun nextSampleSize(): Int {
        val version = this.gmsVersionCode
        if (version == -1) {
            return (this.context as ByteReader).readUnsignedInt()
        }
        return version
    }

    override fun sampleCount(): Int {
        return this.serviceType
    }

    override fun fixedSampleSize(): Int {
        return this.gmsVersionCode
    }

    public fun applyTypeface(typeface: Typeface?) {
        val reference = this.context as WeakReference<*>
        val holder = reference.get() as TextHelper?
        if (holder == null) return
        var face = typeface
        // On API 28 and later a weight other than -1 builds a new typeface with italics taken from
        // bit value 2 of serviceType; earlier versions post the typeface unchanged, and a
        // collected holder ends the call early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val weight = this.gmsVersionCode
            if (weight == -1) {
                face = typeface
            } else {
                face = Typeface.create(typeface, weight, (this.serviceType and 2) != 0)
            }
        }
        holder.view.post(IndexedTask(15, reference, face, false))
    }

    public fun notifyOnMainThread(value: Int) {
        // Posting to the main looper runs FontFailureTask on the main thread whatever thread calls
        // this.
        Handler(Looper.getMainLooper()).post(FontFailureTask(this, value))
    }

    @Synchronized
    public fun loadGmsVersionCode(): Int {
        // 0 doubles as "not loaded", so if the package is missing the lookup repeats on every call
        // and 0 is returned; the lock keeps the check and write together.
        if (this.gmsVersionCode == 0) {
            var info: PackageInfo? = null
            try {
                info = PackageWrappers.of(this.context as Context).packageInfo(0, "com.google.android.gms")
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("Metadata", "Failed to find package " + e.toString())
            }
            if (info != null) {
                this.gmsVersionCode = info.versionCode
            }
        }
        return this.gmsVersionCode
    }

    @Synchronized
    public fun resolveServiceType(): Int {
        val cached = this.serviceType
        // A non-zero cached result is returned at once; a 0 from the permission check below is not
        // cached, so that check reruns next time.
        if (cached != 0) {
            return cached
        }
        val appContext = this.context as Context
        val packageManager = appContext.getPackageManager()
        // If the Google Play services package lacks the SEND permission, the result is 0.
        if (PackageWrappers.of(appContext).context.packageManager.checkPermission("com.google.android.c2dm.permission.SEND", "com.google.android.gms") == PackageManager.PERMISSION_DENIED) {
            Log.e("Metadata", "Google Play services missing or without correct permission.")
            return 0
        }
        val recent = PlatformChecks.isRecent()
        var i = 1
        // On platforms that are not recent, a service answering the REGISTER intent gives type 1.
        if (!recent) {
            val intent = Intent("com.google.android.c2dm.intent.REGISTER")
            intent.setPackage("com.google.android.gms")
            val list: List<ResolveInfo>? = packageManager.queryIntentServices(intent, 0)
            if (list != null && !list.isEmpty()) {
                this.serviceType = i
                return i
            }
        }
        val intent = Intent("com.google.iid.TOKEN_REQUEST")
        intent.setPackage("com.google.android.gms")
        val receivers: List<ResolveInfo>? = packageManager.queryBroadcastReceivers(intent, 0)
        // With no TOKEN_REQUEST receivers the result is 1 on older platforms and 2 on recent ones;
        // with receivers it is always 2, and every path here caches it.
        if (receivers == null || receivers.isEmpty()) {
            Log.w("Metadata", "Failed to resolve IID implementation package, falling back")
            if (recent) {
                i = 2
            }
            this.serviceType = i
            return i
        } else {
            i = 2
            this.serviceType = i
            return i
        }
    }
}
