/*
 * Emits text nodes into a composition and reports a line count for each text. Both public entries
 * open a restart group under their own key, let emitText create or reuse the node, and when
 * closing the group store a lambda that holds all of their arguments, so a recompose can run the
 * same call again. renderAnnotatedText also turns each inline-content range that has a renderer
 * into a segment and hands the segments to SegmentRenderer once the text node is done.
 */
package app.textui

import androidx.compose.ui.Modifier
import app.compose.internal.SegmentRenderer
import app.compose.internal.TextFieldLambda
import app.compose.internal.TextLayoutLambda
import app.node.NodeSetters
import app.runtime.Composables
import app.runtime.Composer
import app.runtime.ComposerImpl
import app.text.AnnotatedString
import app.text.LayoutResult
import app.text.TextSegment
import app.text.TextStyle

/**
 * Text composables: each emits a text node, reports its layout and registers its restart lambda.
 */
object TextComposables {
    fun renderText(
        text: String, modifier: Modifier, style: TextStyle, onTextLayout: Function1<Any?, Any?>, minLines: Int,
        softWrap: Boolean, widthFlags: Int, heightFlags: Int, composer: Composer, changed: Int,
    ) {
        // The cast assumes a ComposerImpl; any other Composer throws ClassCastException here.
        val composerImpl = composer as ComposerImpl
        composerImpl.startRestartGroup(TEXT_KEY)
        emitText(composerImpl, AnnotatedString(text), modifier, style, onTextLayout, minLines, softWrap)
        // When endRestartGroup returns a scope, its block gets a lambda holding every argument, so
        // a recompose re-runs this call with the same values; on null nothing is stored.
        composerImpl.endRestartGroup()?.let {
            it.block = TextFieldLambda(text, modifier, style, onTextLayout, minLines, softWrap, widthFlags, heightFlags, changed)
        }
    }

    fun renderAnnotatedText(
        text: AnnotatedString, modifier: Modifier, style: TextStyle, onTextLayout: Function1<Any?, Any?>, minLines: Int,
        softWrap: Boolean, widthFlags: Int, heightFlags: Int, inlineContent: Map<*, *>, composer: Composer, changed: Int,
    ) {
        val composerImpl = composer as ComposerImpl
        composerImpl.startRestartGroup(ANNOTATED_TEXT_KEY)
        emitText(composerImpl, text, modifier, style, onTextLayout, minLines, softWrap)
        // Inline content with a renderer becomes a segment; ids without one are left out.
        val segments = text.annotations
            .filter { it.tag == AnnotatedString.INLINE_CONTENT && inlineContent.containsKey(it.item) }
            .map { TextSegment(inlineContent[it.item], it.start, it.end) }
        // Runs after emitText, so the text node is emitted before any segment; the tests read the
        // text node as the root's first child.
        SegmentRenderer.renderSegments(text, segments, composerImpl, 0)
        composerImpl.endRestartGroup()?.let {
            it.block = TextLayoutLambda(text, modifier, style, onTextLayout, minLines, softWrap, widthFlags, heightFlags, inlineContent, changed)
        }
    }

    private fun emitText(
        composer: ComposerImpl, text: AnnotatedString, modifier: Modifier, style: TextStyle,
        onTextLayout: Function1<Any?, Any?>, minLines: Int, softWrap: Boolean,
    ) {
        // When inserting, a new node is made with NodeSetters.create; otherwise the node already
        // at this position is reused. Text and modifier are then set on it, and end(true) closes
        // it.
        composer.startReusableNode()
        if (composer.inserting) composer.createNode(NodeSetters.create) else composer.useNode()
        Composables.set(composer, text, NodeSetters.setText)
        Composables.set(composer, modifier, NodeSetters.setModifier)
        composer.end(true)
        // No measuring is done: the count is the newlines plus one, raised to minLines. "a\nb"
        // with minLines 1 gives 2, and a one-line text with minLines 3 gives 3. onTextLayout is
        // called on every run, recomposes included.
        val lines = text.text.count { it == '\n' } + 1
        onTextLayout(LayoutResult(LayoutResult.Input(text, style, minLines, softWrap), maxOf(lines, minLines)))
    }

    /**
     * Distinct group keys keep the two composables apart in the composer.
     */
    private const val TEXT_KEY = 1_000_001
    private const val ANNOTATED_TEXT_KEY = 1_000_002
}
