package app.prirarex

import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine body written as a Java suspend lambda, typed as the block that launch and
 * withContext take.
 */
@Suppress("UNCHECKED_CAST")
fun Function2<Any?, Any?, Any?>.asCoroutineBlock() = this as suspend CoroutineScope.() -> Unit
