/*
 * Two-argument composable restart block that re-invokes one of five rendering entry points with
 * the captured first and second values. The composer arrives as the first argument. The second is
 * cast to a number, but its value is ignored, because the change flags come from the captured
 * flags field.
 */
package app.compose.internal

import app.lambdas.ComposableBlock
import app.layout.SubcomposeHost
import app.runtime.Composables
import app.runtime.Composer
import app.runtime.ProvidedValue
import app.text.AnnotatedString

import androidx.compose.ui.Modifier

import kotlin.jvm.internal.Lambda

class ContentRenderLambda(
    val first: Any?,
    val flags: Int,
    val mode: Int,
    val second: Any?,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        (p2 as Number).toInt()
        // The lowest bit is forced on before the flags are updated; modes 0, 1, 2 and the fallback
        // all use this value.
        val updateChangedFlags = Composables.updateChangedFlags(flags or 1)

        when (mode) {
            0 -> {
                SegmentRenderer.renderSegments(
                    first as AnnotatedString,
                    second as List<*>,
                    composer,
                    updateChangedFlags,
                )
                return Unit
            }
            1 -> {
                // The provided values are copied into a new array before being handed to
                // provideAll, so the captured array itself is not passed on.
                val content = (first as Array<ProvidedValue>).copyOf()
                Composables.provideAll(
                    content,
                    second as ComposableBlock,
                    composer,
                    updateChangedFlags,
                )
                return Unit
            }
            2 -> {
                Composables.provide(
                    first as ProvidedValue,
                    second as ComposableBlock,
                    composer,
                    updateChangedFlags,
                )
                return Unit
            }
            // Unlike the other modes, mode 3 updates the raw flags first, ORs in the lowest bit
            // afterwards, and passes second as the block's argument.
            3 -> {
                (first as ComposableBlock).render(
                    second,
                    composer,
                    Composables.updateChangedFlags(flags) or 1,
                )
                return Unit
            }
            else -> {
                // Every mode above 3 lands here, not only mode 4, hosting second as content under
                // the captured modifier.
                SubcomposeHost.render(
                    first as Modifier,
                    second as Function2<Composer, Int, Unit>,
                    composer,
                    updateChangedFlags,
                )
                return Unit
            }
        }
    }
}
