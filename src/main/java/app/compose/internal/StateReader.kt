/*
 * Reads a mutable state in one of three ways: mode 0 returns it as a nullable list, or null when
 * the state is absent. Mode 1 casts it to HandleInfo, and other modes invoke the stored function
 * and return its ComputedValue.
 */
package app.compose.internal

import app.handles.HandleInfo
import app.runtime.MutableState
import app.runtime.State
import app.values.ComputedValue

import kotlin.jvm.internal.Lambda

class StateReader(val state: MutableState?, val mode: Int) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                val resultState: State? = state
                return if (resultState != null) resultState.getValue() as List<*>? else null
            }
            1 -> return this.state!!.getValue() as HandleInfo
            else -> return (this.state!!.getValue() as Function0<*>).invoke() as ComputedValue
        }
    }
}
