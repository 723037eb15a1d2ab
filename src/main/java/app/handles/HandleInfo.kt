package app.handles

/**
 * A selection handle: the text offset it stands at and whether it starts the selection.
 */
class HandleInfo(val offset: Int, val isStart: Boolean)
