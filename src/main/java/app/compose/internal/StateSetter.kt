package app.compose.internal

import app.runtime.MutableState
import app.selection.TextSubstitution

import android.content.res.Configuration

import kotlin.jvm.internal.Lambda

class StateSetter(val state: MutableState?, val mode: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        when (mode) {
            0 -> {
                val result = value as TextSubstitution
                // Mode 0 requires a state and stores whichever text is showing.
                val sessionId = if (result.showing) result.substitution else result.original
                this.state!!.setValue(sessionId)
            }
            1 -> {
                val list = value as List<*>?
                state?.setValue(list)
            }
            else -> this.state!!.setValue(Configuration(value as Configuration))
        }

        return Unit
    }
}
