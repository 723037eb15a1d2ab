package app.keys

import app.node.Node
import app.runtime.ComposerImpl

/**
 * Remembers a new compound key hash and writes it to the node being composed.
 */
object KeyHashUpdater {
    fun apply(remembered: Int, composer: ComposerImpl, keyHash: Int, setter: Function2<Node, Any?, Unit>) {
        composer.updateRememberedValue(remembered)
        composer.apply(keyHash, setter)
    }
}
