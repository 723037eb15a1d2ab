// Stand-in for the VPN core's setup options (native, unserved): the paths it works in.
package io.nekohasekai.libbox

class SetupOptions {
    var basePath: String = ""
    var workingPath: String = ""
    var tempPath: String = ""
    var fixAndroidStack: Boolean = false
}
