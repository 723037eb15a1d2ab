package app.layout

/**
 * Where children are placed: a parent of [parentWidth] laid out left to right or right to left.
 */
class PlacementScope(val parentWidth: Int, val isRightToLeft: Boolean) {
    companion object {
        fun place(scope: PlacementScope, placeable: Placeable, x: Int, y: Int) {
            placeable.x = x
            placeable.y = y
        }

        /** Mirrors x in a right-to-left parent. */
        fun placeRelative(scope: PlacementScope, placeable: Placeable, x: Int, y: Int) {
            val mirrored = if (scope.isRightToLeft) scope.parentWidth - placeable.width - x else x
            place(scope, placeable, mirrored, y)
        }
    }
}
