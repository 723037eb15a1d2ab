package app.tasks

import android.graphics.Typeface
import app.widget.TextHelper
import java.lang.ref.WeakReference

/**
 * One runnable type for several posted tasks, picked by kind. Kind 15 sets a typeface on the
 * view of a TextHelper that is still alive.
 */
class IndexedTask(private val kind: Int, private val first: Any?, private val second: Any?, private val third: Boolean) : Runnable {
    override fun run() {
        when (kind) {
            15 -> {
                val helper = (first as WeakReference<*>).get() as TextHelper? ?: return
                helper.view.typeface = second as Typeface?
            }
        }
    }
}
