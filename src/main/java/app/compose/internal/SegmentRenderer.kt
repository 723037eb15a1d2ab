/*
 * Renders an annotated string as a row of layout nodes, one per text segment, each filled by that
 * segment's renderer with the substring it covers. It follows the composer's restart-group
 * protocol. Change flags are computed, and the body is skipped when nothing changed. A mode 0
 * ContentRenderLambda is registered so the composer can re-run the function with the same text and
 * segments.
 */
package app.compose.internal

import app.keys.KeyHashUpdater
import app.node.NodeSetters
import app.runtime.Composables
import app.runtime.Composer
import app.runtime.ComposerImpl
import app.text.AnnotatedString
import app.text.TextSegment
import app.ui.BlankModifier
import app.ui.ModifierMaterializer

object SegmentRenderer {
    /**
     * Pair holding the same empty list twice, built once when the object initializes.
     */
    @JvmField
    val defaultPair: Pair<List<Any>, List<Any>>

    init {
        val empty = emptyList<Any>()
        defaultPair = Pair(empty, empty)
    }

    // Emits one layout node per segment and renders the segment's text inside it.
    @JvmStatic
    fun renderSegments(text: AnnotatedString, segments: List<*>, composer: Composer, updateChangedFlags: Int) {
        var changed = updateChangedFlags
        val composerImpl = composer as ComposerImpl
        composerImpl.startRestartGroup(-1794596951)

        // Bits 0x6 carry the change state of text; if the caller left them empty, 4 marks changed
        // and 2 marks unchanged.
        if ((changed and 0x6) == 0) {
            changed = changed or if (composerImpl.changed(text)) 4 else 2
        }

        // Bits 0x30 do the same for segments, compared by instance: 32 changed, 16 unchanged.
        if ((changed and 0x30) == 0) {
            changed = changed or if (composerImpl.changedInstance(segments)) 32 else 16
        }

        // Masking with 0x13 gives 18 only when text is unchanged (2), segments are unchanged (16)
        // and bit 0 is clear; only then, and only if the composer allows it, is the body skipped.
        if ((changed and 0x13) != 18 || !composerImpl.isSkipping()) {
            val segmentCount = segments.size
            for (index in 0 until segmentCount) {
                val segment = segments[index] as TextSegment
                val renderer = segment.item as Function3<Any?, Any?, Any?, Any?>
                val policy = InlineChildrenPolicy.instance
                val blank = BlankModifier.INSTANCE
                val keyHash = composerImpl.compoundKeyHash
                val locals = composerImpl.currentLocals()

                val modifier = ModifierMaterializer.materialize(composerImpl, blank)

                val factory = NodeSetters.create
                composerImpl.startReusableNode()

                // A new node is created while inserting; otherwise the node already at this
                // position is reused.
                if (composerImpl.inserting) {
                    composerImpl.createNode(factory)
                } else {
                    composerImpl.useNode()
                }

                Composables.set(composerImpl, policy, NodeSetters.setPolicy)
                Composables.set(composerImpl, locals, NodeSetters.setLocals)

                val setKeyHash = NodeSetters.setKeyHash

                // The key hash is written only on insert or when the remembered value differs from
                // the current compound key hash.
                if (composerImpl.inserting || composerImpl.rememberedValue() != keyHash) {
                    KeyHashUpdater.apply(keyHash, composerImpl, keyHash, setKeyHash)
                }

                Composables.set(composerImpl, modifier, NodeSetters.setModifier)

                // The segment's start and end index into text, and only the plain text of that
                // range reaches the renderer.
                val segmentText = text.subSequence(segment.start, segment.end)

                renderer.invoke(segmentText.text, composerImpl, 0)

                // Closes the reusable node opened by startReusableNode for this segment, keeping
                // groups balanced per iteration.
                composerImpl.end(true)
            }
        } else {
            composerImpl.skipToGroupEnd()
        }

        val endRestartGroup = composerImpl.endRestartGroup()

        // A null result means no restart scope was recorded, so no block is attached.
        endRestartGroup?.let {
            it.block = ContentRenderLambda(text, updateChangedFlags, 0, segments)
        }
    }
}
