package app.runtime

import app.lambdas.ComposableBlock
import app.node.Node

/**
 * Helpers that composable code calls.
 */
object Composables {
    /**
     * Flags for a restart: bit 0 and each three-bit argument slot marked static (0b11) are kept,
     * other slots become uncertain, so the restarted call compares its arguments again.
     */
    fun updateChangedFlags(flags: Int): Int {
        var result = flags and 1
        var shift = 1
        while (shift < 31) {
            val slot = (flags shr shift) and 0b111
            if (slot and 0b11 == 0b11) result = result or (slot shl shift)
            shift += 3
        }
        return result
    }

    fun provideAll(values: Array<ProvidedValue>, content: ComposableBlock, composer: Composer, changed: Int) {
        (composer as ComposerImpl).withLocals(values) { content.render(null, composer, 0) }
    }

    fun provide(value: ProvidedValue, content: ComposableBlock, composer: Composer, changed: Int) {
        provideAll(arrayOf(value), content, composer, changed)
    }

    /** Writes [value] to the node being composed when it is new or differs from the remembered one. */
    fun <T> set(composer: ComposerImpl, value: T, setter: Function2<Node, T, Unit>) {
        if (composer.changed(value)) composer.apply(value, setter)
    }
}
