package app.runtime

/**
 * A value that composition reads.
 */
interface State {
    fun getValue(): Any?
}
