// Stand-in for the VPN core's entry points (native, unserved): keeps the setup options and the
// stderr path, makes box services from config text and command clients joined in-process.
package io.nekohasekai.libbox

import java.io.File

object Libbox {
    const val CommandLog = 0
    const val CommandStatus = 1

    @JvmStatic
    var setupOptions: SetupOptions? = null
        private set

    @JvmStatic
    var stderrPath: String? = null
        private set

    @JvmStatic
    fun setup(options: SetupOptions) {
        setupOptions = options
    }

    @JvmStatic
    fun redirectStderr(path: String) {
        File(path).appendText("")
        stderrPath = path
    }

    /** Throws, as the core does, when the config is not valid JSON. */
    @JvmStatic
    fun newService(configContent: String, platformInterface: PlatformInterface): BoxService =
        BoxService(configContent, platformInterface)

    @JvmStatic
    fun newCommandClient(handler: CommandClientHandler, options: CommandClientOptions): CommandClient =
        CommandClient(handler, options)
}
