package app.fonts

import app.metadata.GmsMetadata
import app.widget.TextHelper
import java.lang.ref.WeakReference

/**
 * Tells the TextHelper behind a font callback that its font request failed, with the reason.
 */
class FontFailureTask(private val callback: GmsMetadata, private val reason: Int) : Runnable {
    override fun run() {
        ((callback.context as WeakReference<*>).get() as TextHelper?)?.fontFailure = reason
    }
}
