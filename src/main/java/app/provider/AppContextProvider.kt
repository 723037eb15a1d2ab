package app.provider

import android.content.Context
import app.prirarex.ContextHolder

/**
 * The context the plug-in's attach stored in ContextHolder.
 */
object AppContextProvider {
    @JvmStatic
    fun get(): Context = ContextHolder.sharedAppContext
}
