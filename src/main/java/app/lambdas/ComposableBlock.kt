package app.lambdas

import app.runtime.Composer

/**
 * Composable content that takes one argument.
 */
fun interface ComposableBlock {
    fun render(value: Any?, composer: Composer, changed: Int)
}
