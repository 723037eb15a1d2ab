package app.plugin

import android.content.Context
import app.prirarex.AppRuntime

/**
 * The context the plug-in's attach stored in AppRuntime.
 */
object PluginContext {
    @JvmStatic
    fun get(): Context = AppRuntime.sharedContext
}
