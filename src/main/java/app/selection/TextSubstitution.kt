package app.selection

/**
 * A text and its substitute; showing says which one is shown.
 */
class TextSubstitution(val original: String, val substitution: String, val showing: Boolean)
