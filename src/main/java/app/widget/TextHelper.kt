package app.widget

import android.widget.TextView

/**
 * Font work for one text view; fontFailure keeps the reason of the last failed font request.
 */
class TextHelper(val view: TextView) {
    var fontFailure: Int? = null
}
