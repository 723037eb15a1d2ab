package app.ui

import androidx.compose.ui.Modifier
import app.runtime.Composer

/**
 * Turns a modifier into the one a node keeps. This runtime has no composed modifiers to expand,
 * so each element is kept in order.
 */
object ModifierMaterializer {
    fun materialize(composer: Composer, modifier: Modifier): Modifier =
        modifier.foldIn(Modifier as Modifier) { result, element -> result.then(element) }
}
