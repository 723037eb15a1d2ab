/*
 * Single-argument callback whose action depends on mode. Mode 0 stores an incoming layout result
 * in the link state, when there is one, and forwards the result to the callback. Any other mode
 * registers the callback with the link state and returns a removal handle.
 */
package app.compose.internal

import app.runtime.DisposableEffectScope
import app.text.LayoutResult

import kotlin.jvm.internal.Lambda

class CallbackHandler(
    val state: TextLinkState?,
    val callback: Function1<Any?, Any?>?,
    val mode: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        when (mode) {
            0 -> {
                val callbackResult = value as LayoutResult
                val linkState = state
                if (linkState != null) {
                    linkState.layoutState.setValue(callbackResult)
                }
                callback?.invoke(callbackResult)
                return Unit
            }
            else -> {
                value as DisposableEffectScope
                val linkState = state!!
                linkState.handlers.add(callback)

                // The link state must be non-null in this branch or the !! throws, and the
                // returned HandlerRemoval is what undoes the add above.
                return HandlerRemoval(0, linkState, callback)
            }
        }
    }
}
