package app.animation

/**
 * Animates one float from start to end over [duration] ms after [delay] ms, eased by [easing].
 */
class TweenSpec(val duration: Int, val delay: Int, private val easing: Easing) {
    fun valueAt(timeUs: Long, start: Float, end: Float): Float {
        val elapsedMs = (timeUs / 1000 - delay).coerceIn(0, duration.toLong())
        val fraction = if (duration == 0) 1f else elapsedMs.toFloat() / duration
        return start + (end - start) * easing.transform(fraction)
    }

    /** Units per second, from the value one millisecond earlier. */
    fun velocityAt(timeUs: Long, start: Float, end: Float): Float {
        val before = valueAt(timeUs - 1000, start, end)
        return (valueAt(timeUs, start, end) - before) * 1000f
    }
}
