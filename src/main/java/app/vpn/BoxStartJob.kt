/*
 * Runs the service start block on the IO dispatcher until done.
 */
package app.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BoxStartJob {
    suspend fun run() {
        withContext(Dispatchers.IO, ServiceStartBlock())
    }
}
