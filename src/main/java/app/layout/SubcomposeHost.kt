/*
 * Emits one layout node holding the modifier and composes content as its children.
 */
package app.layout

import androidx.compose.ui.Modifier
import app.node.NodeSetters
import app.runtime.Composables
import app.runtime.Composer
import app.runtime.ComposerImpl

/**
 * Emits a node with the modifier and composes the content inside it.
 */
object SubcomposeHost {
    fun render(modifier: Modifier, content: Function2<Composer, Int, Unit>, composer: Composer, changed: Int) {
        val composerImpl = composer as ComposerImpl
        composerImpl.startReusableNode()
        // The first composition creates the node; later ones take it back from the group's slot.
        if (composerImpl.inserting) composerImpl.createNode(NodeSetters.create) else composerImpl.useNode()
        Composables.set(composerImpl, modifier, NodeSetters.setModifier)
        content(composerImpl, 0)
        // Closes the node and drops children no longer composed.
        composerImpl.end(true)
    }
}
