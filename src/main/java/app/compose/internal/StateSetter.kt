/*
 * Writes its argument into a mutable state. Mode 0 stores the substitution text while showing is
 * set and the original otherwise. Mode 1 stores a nullable list and does nothing when the state is
 * null. Other modes store a new Configuration copied from the argument.
 */
package app.compose.internal

import app.runtime.MutableState
import app.selection.TextSubstitution

import android.content.res.Configuration

import kotlin.jvm.internal.Lambda

class StateSetter(val state: MutableState?, val mode: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        when (mode) {
            0 -> {
                val substitution = value as TextSubstitution
                this.state!!.setValue(if (substitution.showing) substitution.substitution else substitution.original)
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
