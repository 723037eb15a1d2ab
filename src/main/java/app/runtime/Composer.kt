package app.runtime

/**
 * What composable code sees of the composer: whether it runs for the first time, and the
 * composition locals provided around it.
 */
interface Composer {
    val inserting: Boolean

    fun currentLocals(): Map<Any, Any?>
}
