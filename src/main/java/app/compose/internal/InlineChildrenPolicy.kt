package app.compose.internal

import app.layout.Placeable
import app.layout.PlacementScope

/**
 * How a node lays out inline children: each child at the origin, the node as large as the
 * largest child.
 */
class InlineChildrenPolicy private constructor() {
    fun measure(children: List<Placeable>, scope: PlacementScope): Placeable {
        children.forEach { PlacementScope.placeRelative(scope, it, 0, 0) }
        return Placeable(children.maxOfOrNull { it.width } ?: 0, children.maxOfOrNull { it.height } ?: 0)
    }

    companion object {
        val instance = InlineChildrenPolicy()
    }
}
