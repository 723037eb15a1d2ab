package app.text

/**
 * Text with tagged ranges; a range tagged [INLINE_CONTENT] stands for inline content whose id is
 * its item.
 */
data class AnnotatedString(val text: String, val annotations: List<Range> = emptyList()) {
    data class Range(val tag: String, val item: String, val start: Int, val end: Int)

    /** The text from start to end, with the ranges that overlap it cut to fit. */
    fun subSequence(start: Int, end: Int): AnnotatedString = AnnotatedString(
        text.substring(start, end),
        annotations.filter { it.start < end && it.end > start }
            .map { it.copy(start = maxOf(it.start, start) - start, end = minOf(it.end, end) - start) }
    )

    companion object {
        const val INLINE_CONTENT = "inlineContent"
    }
}
