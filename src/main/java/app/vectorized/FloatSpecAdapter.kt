package app.vectorized

import app.animation.AnimationVector
import app.animation.TweenSpec

/**
 * Applies a float tween to each component of a vector: first is the start, second the end and
 * third the initial velocity, which a tween does not use.
 */
class FloatSpecAdapter(private val spec: TweenSpec) {
    fun valueAt(timeUs: Long, first: AnimationVector, second: AnimationVector, third: AnimationVector) =
        AnimationVector(*FloatArray(first.size) { spec.valueAt(timeUs, first[it], second[it]) })

    fun velocityAt(timeUs: Long, first: AnimationVector, second: AnimationVector, third: AnimationVector) =
        AnimationVector(*FloatArray(first.size) { spec.velocityAt(timeUs, first[it], second[it]) })
}
