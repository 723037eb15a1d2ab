package app.animation

/**
 * An animation of vectors that lasts duration() ms after delay() ms. Times are in microseconds.
 */
interface DurationAnimationSpec {
    fun duration(): Int
    fun delay(): Int
    fun valueAt(timeUs: Long, first: AnimationVector, second: AnimationVector, third: AnimationVector): AnimationVector
    fun velocityAt(timeUs: Long, first: AnimationVector, second: AnimationVector, third: AnimationVector): AnimationVector
}
