package app.compose.internal

import app.runtime.MutableState
import app.text.AnnotatedString

/**
 * The state of a text with links: its latest layout and the handlers added for it.
 */
class TextLinkState(val text: AnnotatedString) {
    val layoutState = MutableState()
    val handlers = ArrayList<Function1<Any?, Any?>?>()
}
