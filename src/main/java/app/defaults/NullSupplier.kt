/*
 * A function object whose every invocation returns null.
 */
package app.defaults

object NullSupplier : () -> Any? {
    override fun invoke(): Any? = null
}
