/*
 * Unit tests for the compose helper classes, run on a ComposerImpl. They cover segment rendering
 * with skipping and restart, the two text composables and their restart lambdas, link-state
 * callbacks and handlers, content lambdas in modes 1 to 4, state readers and setters, and list
 * placement in both directions. Each test drives composition through compose and recompose and
 * asserts on recorded calls and on the composer's root nodes.
 */
package app.compose.internal

import android.content.res.Configuration
import androidx.compose.ui.Modifier
import app.handles.HandleInfo
import app.lambdas.ComposableBlock
import app.layout.Placeable
import app.layout.PlacementScope
import app.runtime.ComposerImpl
import app.runtime.DisposableEffectScope
import app.runtime.MutableState
import app.runtime.ProvidedValue
import app.selection.TextSubstitution
import app.text.AnnotatedString
import app.text.LayoutResult
import app.text.TextSegment
import app.text.TextStyle
import app.textui.TextComposables
import app.values.ComputedValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ComposeTest {
    private val composer = ComposerImpl()
    private val rendered = ArrayList<String>()
    /**
     * Records each text a segment receives, so the order and count of renders can be checked.
     */
    private val renderer: Function3<Any?, Any?, Any?, Any?> = { text, _, _ -> rendered.add(text as String) }

    /**
     * Builds a one-line layout of the given text to feed CallbackHandler.
     */
    private fun layout(text: String) = LayoutResult(LayoutResult.Input(AnnotatedString(text), TextStyle(), 1, true), 1)

    @Test
    fun segments_renderEachSlice_skipWhenUnchanged_andRestart() {
        val text = AnnotatedString("hello world")
        val segments = listOf(TextSegment(renderer, 0, 5), TextSegment(renderer, 6, 11))
        // Segments 0..5 and 6..11 of "hello world" render "hello" and "world", one node each.
        composer.compose { SegmentRenderer.renderSegments(text, segments, it, 0) }
        assertEquals(listOf("hello", "world"), rendered)
        val nodes = composer.root.children.toList()
        assertEquals(2, nodes.size)
        assertSame(InlineChildrenPolicy.instance, nodes[0].properties["policy"])
        assertTrue(nodes.all { it.properties.keys.containsAll(listOf("locals", "keyHash", "modifier")) })
        // Same text and segments again: the render count stays at 2, so unchanged input is
        // skipped.
        composer.compose { SegmentRenderer.renderSegments(text, segments, it, 0) }
        assertEquals("nothing changed: skipped", 2, rendered.size)
        // recompose runs the stored restart lambdas, so both slices render again and the same two
        // nodes are kept.
        composer.recompose()
        assertEquals(listOf("hello", "world", "hello", "world"), rendered)
        assertEquals(nodes, composer.root.children)
        // Dropping the second segment removes its node; the first node keeps its identity.
        composer.compose { SegmentRenderer.renderSegments(text, segments.take(1), it, 0) }
        assertEquals(listOf(nodes[0]), composer.root.children)
        // A segment 2..4 renders "ll", the slice of "hello" from 2 to 4, and makes a third node.
        composer.compose { SegmentRenderer.renderSegments(text, segments + TextSegment(renderer, 2, 4), it, 0) }
        assertEquals("ll", rendered.last())
        assertEquals(3, composer.root.children.size)
        // After recompose all three segments render again in list order.
        composer.recompose()
        assertEquals(listOf("hello", "world", "ll"), rendered.takeLast(3))
    }

    @Test
    fun textAndAnnotatedText_reRenderThroughTheirRestartLambdas() {
        val layouts = ArrayList<LayoutResult>()
        val onLayout: Function1<Any?, Any?> = { layouts.add(it as LayoutResult) }
        // "a\nb" has one newline, so lineCount is 2; minLines 1 does not raise it.
        composer.compose { TextComposables.renderText("a\nb", Modifier, TextStyle(), onLayout, 1, true, 0, 0, it, 0) }
        assertEquals(2, layouts.single().lineCount)
        // The restart lambda re-runs renderText, which reports a second layout.
        composer.recompose()
        assertEquals(2, layouts.size)

        // The range 3..6 covers "[i]" and carries id "icon", which the map below gives a renderer.
        val annotated = AnnotatedString("go [i] now", listOf(AnnotatedString.Range(AnnotatedString.INLINE_CONTENT, "icon", 3, 6)))
        val other = ComposerImpl()
        // A separate composer keeps these nodes apart from the first composition.
        other.compose { TextComposables.renderAnnotatedText(annotated, Modifier, TextStyle(), onLayout, 3, true, 0, 0, mapOf("icon" to renderer), it, 0) }
        assertEquals(listOf("[i]"), rendered)
        // One line of text, raised to minLines 3.
        assertEquals(3, layouts.last().lineCount)
        other.recompose()
        assertEquals(listOf("[i]", "[i]"), rendered)
        // Four layouts: two from renderText, one from the annotated compose and one from its
        // recompose.
        assertEquals(4, layouts.size)
        // The text node is the root's first child and holds the annotated string as given.
        assertEquals(annotated, other.root.children[0].properties["text"])
    }

    @Test
    fun linkState_layoutSelectionCheckAndHandlers() {
        val state = TextLinkState(AnnotatedString("link"))
        val seen = ArrayList<Any?>()
        // With a layout of the same text, the callback gets the result once and SelectionCheck
        // mode 0 then reports true.
        CallbackHandler(state, { seen.add(it) }, 0).invoke(layout("link"))
        assertEquals(1, seen.size)
        assertTrue(SelectionCheck(state, 0).invoke() as Boolean)
        // After a layout of other text with no callback, SelectionCheck mode 1 reports false; a
        // null state reports false as well.
        CallbackHandler(state, null, 0).invoke(layout("other"))
        assertFalse(SelectionCheck(state, 1).invoke() as Boolean)
        assertFalse(SelectionCheck(null, 0).invoke() as Boolean)
        val listener: Function1<Any?, Any?> = { it }
        // Mode 1 adds the listener to the state's handlers and returns a removal whose dispose
        // takes it out again.
        val removal = CallbackHandler(state, listener, 1).invoke(DisposableEffectScope()) as HandlerRemoval
        assertEquals(listOf(listener), state.handlers)
        removal.dispose()
        assertTrue(state.handlers.isEmpty())
    }

    @Test
    fun contentRenderLambda_modes1to4() {
        val seen = ArrayList<Any?>()
        val block = ComposableBlock { value, c, changed -> seen.add(listOf(value, c.currentLocals()["k"], changed)) }
        composer.compose {
            // Per the expected list: modes 1 and 2 provide an array or a single value for "k" and
            // pass changed 0; mode 3 passes "arg" with no local and changed 1; mode 4 runs the
            // content under a node that keeps the modifier.
            ContentRenderLambda(arrayOf(ProvidedValue("k", 1)), 0, 1, block).invoke(it, 0)
            ContentRenderLambda(ProvidedValue("k", 2), 0, 2, block).invoke(it, 0)
            ContentRenderLambda(block, 0, 3, "arg").invoke(it, 0)
            val content: Function2<Any?, Any?, Unit> = { _, _ -> seen.add("sub") }
            ContentRenderLambda(Modifier, 0, 4, content).invoke(it, 0)
        }
        assertEquals(listOf(listOf(null, 1, 0), listOf(null, 2, 0), listOf("arg", null, 1), "sub"), seen)
        assertSame(Modifier, composer.root.children.single().properties["modifier"])
    }

    @Test
    fun stateReadersAndSetters() {
        // Mode 0 returns the state's value, or null for a null state; mode 1 returns a held handle
        // as is; mode 2 calls a held function and returns its ComputedValue.
        assertNull(StateReader(null, 0).invoke())
        assertEquals(listOf(1), StateReader(MutableState(listOf(1)), 0).invoke())
        val handle = HandleInfo(3, true)
        assertSame(handle, StateReader(MutableState(handle), 1).invoke())
        val computed = ComputedValue(7)
        assertSame(computed, StateReader(MutableState({ computed }), 2).invoke())
        val state = MutableState()
        // Mode 0 stores substitution when showing is true and original when it is false.
        StateSetter(state, 0).invoke(TextSubstitution("a", "b", true))
        assertEquals("b", state.getValue())
        StateSetter(state, 0).invoke(TextSubstitution("a", "b", false))
        assertEquals("a", state.getValue())
        // Mode 1 with a null state returns without throwing.
        StateSetter(null, 1).invoke(listOf(1))
        val configuration = Configuration().apply { fontScale = 2f }
        // Mode 2 stores an equal configuration that is not the same object.
        StateSetter(state, 2).invoke(configuration)
        assertNotSame(configuration, state.getValue())
        assertEquals(configuration, state.getValue())
    }

    @Test
    fun itemListPlacer_placesRawOrMirrored() {
        // One item 30 wide in a parent 100 wide.
        val items = arrayListOf(Placeable(30, 10))
        val rightToLeft = PlacementScope(100, true)
        // Mode 0 leaves x at 0 even right to left; mode 1 mirrors it to 100 - 30 = 70 in
        // right-to-left and keeps 0 in left-to-right.
        ItemListPlacer(0, items).invoke(rightToLeft)
        assertEquals(0, items[0].x)
        ItemListPlacer(1, items).invoke(rightToLeft)
        assertEquals(70, items[0].x)
        ItemListPlacer(1, items).invoke(PlacementScope(100, false))
        assertEquals(0, items[0].x)
    }
}
