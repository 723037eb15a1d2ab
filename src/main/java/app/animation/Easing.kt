package app.animation

/**
 * Maps the elapsed fraction of an animation, 0 to 1, to the fraction of the way travelled.
 */
fun interface Easing {
    fun transform(fraction: Float): Float
}
