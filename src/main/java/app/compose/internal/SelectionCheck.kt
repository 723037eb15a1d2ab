/*
 * Zero-argument check of whether a link state's text equals the input text of its last recorded
 * layout result. Modes 0 and 1 tolerate a null state by returning false; otherwise they delegate
 * to a fresh mode 2 instance.
 */
package app.compose.internal

import app.text.LayoutResult

import kotlin.jvm.internal.Lambda

class SelectionCheck(val state: TextLinkState?, val mode: Int) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any {
        when (mode) {
            0 -> {
                val resultState = state
                return if (resultState != null) {
                    SelectionCheck(resultState, 2).invoke() as Boolean
                } else {
                    false
                }
            }
            1 -> {
                val resultState = state
                return if (resultState != null) {
                    SelectionCheck(resultState, 2).invoke() as Boolean
                } else {
                    false
                }
            }
            else -> {
                val resultState = state!!
                val text = resultState.text
                val value = resultState.layoutState.getValue() as LayoutResult?

                val otherText = value?.input?.text

                // Before any layout result is stored, otherText is null, so a non-null text
                // compares as false.
                return text == otherText
            }
        }
    }
}
