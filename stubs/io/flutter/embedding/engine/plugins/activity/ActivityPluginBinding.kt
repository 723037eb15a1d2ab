// Stand-in for Flutter's activity binding: the activity and its result listeners. The host
// hands activity results to the listeners through [onActivityResult].
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity
import android.content.Intent
import io.flutter.plugin.common.PluginRegistry

class ActivityPluginBinding(val activity: Activity) {
    private val listeners = ArrayList<PluginRegistry.ActivityResultListener>()

    fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener) { listeners.add(listener) }

    fun removeActivityResultListener(listener: PluginRegistry.ActivityResultListener) { listeners.remove(listener) }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        listeners.toList().any { it.onActivityResult(requestCode, resultCode, data) }
}
