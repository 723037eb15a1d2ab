package app.text

/**
 * The layout of a text: what it was made from and how many lines it takes.
 */
class LayoutResult(val input: Input, val lineCount: Int) {
    class Input(val text: AnnotatedString, val style: TextStyle, val minLines: Int, val softWrap: Boolean)
}
