package app.compose.internal

/**
 * Undoes what a disposable effect did; kind 0 removes a handler from its link state.
 */
class HandlerRemoval(val kind: Int, val state: TextLinkState, val listener: Function1<Any?, Any?>?) {
    fun dispose() {
        when (kind) {
            0 -> state.handlers.remove(listener)
        }
    }
}
