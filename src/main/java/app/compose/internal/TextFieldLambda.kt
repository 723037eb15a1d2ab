/*
 * Restart block that re-runs TextComposables.renderText with the captured text, modifier, style,
 * callback, line count, read-only flag and layout flags. Only the composer is taken from the call;
 * the second argument is cast but unused. The change flags come from changedFlags, with the lowest
 * bit forced on.
 */
package app.compose.internal

import app.runtime.Composables
import app.runtime.Composer
import app.text.TextStyle
import app.textui.TextComposables

import androidx.compose.ui.Modifier

import kotlin.jvm.internal.Lambda

class TextFieldLambda(
    val text: String,
    val modifier: Modifier,
    val style: TextStyle,
    val callback: Function1<Any?, Any?>,
    val minLines: Int,
    val readOnly: Boolean,
    val widthFlags: Int,
    val heightFlags: Int,
    val changedFlags: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        (p2 as Number).toInt()
        val changed = Composables.updateChangedFlags(changedFlags or 1)

        TextComposables.renderText(
            text,
            modifier,
            style,
            callback,
            minLines,
            readOnly,
            widthFlags,
            heightFlags,
            composer,
            changed,
        )
        return Unit
    }
}
