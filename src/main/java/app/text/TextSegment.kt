package app.text

/**
 * A range of a text and what renders it.
 */
class TextSegment(val item: Any?, val start: Int, val end: Int)
