/*
 * Restart block that re-runs TextComposables.renderAnnotatedText with the captured annotated text,
 * modifier, style, layout callback, line count, wrap setting, layout flags and inline content map.
 * Only the composer comes from the call arguments, and the second argument is cast but unused. The
 * change flags are changedFlags with the lowest bit forced on, passed through updateChangedFlags.
 */
package app.compose.internal

import app.runtime.Composables
import app.runtime.Composer
import app.text.AnnotatedString
import app.text.TextStyle
import app.textui.TextComposables

import androidx.compose.ui.Modifier

import kotlin.jvm.internal.Lambda

class TextLayoutLambda(
    val annotatedText: AnnotatedString,
    val modifier: Modifier,
    val style: TextStyle,
    val onTextLayout: Function1<Any?, Any?>,
    val minLines: Int,
    val softWrap: Boolean,
    val widthFlags: Int,
    val heightFlags: Int,
    val inlineContent: Map<*, *>,
    val changedFlags: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        (p2 as Number).toInt()
        val changed = Composables.updateChangedFlags(changedFlags or 1)

        TextComposables.renderAnnotatedText(
            annotatedText,
            modifier,
            style,
            onTextLayout,
            minLines,
            softWrap,
            widthFlags,
            heightFlags,
            inlineContent,
            composer,
            changed,
        )
        return Unit
    }
}
