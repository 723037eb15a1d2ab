package app.animation

/**
 * A fixed number of float components that animate together.
 */
class AnimationVector(vararg values: Float) {
    private val values = values.copyOf()

    val size: Int get() = values.size

    operator fun get(index: Int): Float = values[index]

    operator fun set(index: Int, value: Float) {
        values[index] = value
    }
}
