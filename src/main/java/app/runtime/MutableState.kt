package app.runtime

/**
 * A value that composition reads and code sets.
 */
class MutableState(private var value: Any? = null) : State {
    override fun getValue(): Any? = value

    fun setValue(value: Any?) {
        this.value = value
    }
}
