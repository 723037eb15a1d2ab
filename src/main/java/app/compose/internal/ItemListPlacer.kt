/*
 * Placement callback that places every captured placeable at offset 0,0 in list order. Mode 0 uses
 * absolute placement; any other mode uses placeRelative, which mirrors the position in
 * right-to-left layouts.
 */
package app.compose.internal

import java.util.ArrayList

import kotlin.jvm.internal.Lambda

import app.layout.Placeable
import app.layout.PlacementScope

class ItemListPlacer(val mode: Int, val items: ArrayList<*>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        val scope = value as PlacementScope

        when (mode) {
            0 -> {
                // The size is read once before the loop, so the list must not change while
                // placement runs.
                val itemCount = this.items.size
                var index = 0
                while (index < itemCount) {
                    PlacementScope.place(scope, this.items[index] as Placeable, 0, 0)
                    index += 1
                }
            }
            else -> {
                val itemCount = this.items.size
                var index = 0
                while (index < itemCount) {
                    PlacementScope.placeRelative(scope, this.items[index] as Placeable, 0, 0)
                    index += 1
                }
            }
        }

        return Unit
    }
}
