package app.text

/**
 * How text is drawn.
 */
data class TextStyle(val fontSize: Float = 14f)
