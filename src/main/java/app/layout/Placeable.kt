package app.layout

/**
 * A measured child; placing it sets its position in the parent.
 */
class Placeable(val width: Int, val height: Int) {
    var x = 0
    var y = 0
}
