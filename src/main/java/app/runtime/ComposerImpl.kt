package app.runtime

import app.node.Node

/**
 * A small composer: groups and remembered values live in one slot list that a composition
 * writes and a recomposition walks again in the same order, comparing; nodes form a tree under
 * [root]. Restart groups hand back a scope whose block [recompose] runs again.
 */
class ComposerImpl : Composer {
    private class Group(val key: Int) {
        var size = 0
        var nodeCount = 0
        var scope: RestartScope? = null
    }

    private class Frame(val start: Int, var end: Int, val parentInserting: Boolean, val startChild: Int)

    private class NodeFrame(val node: Node) {
        var childIndex = 0

        fun trim() = node.children.subList(childIndex, node.children.size).clear()
    }

    /** The scope of a restart group; its block recomposes the group. */
    class RestartScope {
        var block: Function2<Any?, Any?, Any?>? = null
    }

    val root = Node()
    private val slots = ArrayList<Any?>()
    private val frames = ArrayList<Frame>()
    private var cursor = 0
    private var locals: Map<Any, Any?> = emptyMap()
    private val scopes = ArrayList<RestartScope>()
    private val nodes = arrayListOf(NodeFrame(root))

    override var inserting = true
        private set

    /** A hash of the keys of the groups that enclose the current position. */
    val compoundKeyHash: Int
        get() = frames.fold(0) { hash, frame -> 31 * hash + ((slots[frame.start] as? Group)?.key ?: 0) }

    override fun currentLocals() = locals

    private fun end() = frames.lastOrNull()?.end ?: slots.size

    /** Slots added or removed at the cursor move the ends of every open group. */
    private fun shiftEnds(delta: Int) = frames.forEach { if (it.end != -1) it.end += delta }

    private fun startGroup(key: Int) {
        val old = if (!inserting && cursor < end()) slots[cursor] as? Group else null
        if (old != null && old.key == key) {
            frames.add(Frame(cursor, cursor + 1 + old.size, false, nodes.last().childIndex))
        } else {
            shiftEnds(1)
            frames.add(Frame(cursor, -1, inserting, nodes.last().childIndex))
            slots.add(cursor, Group(key))
            inserting = true
        }
        cursor++
    }

    private fun endGroup(): Group {
        val frame = frames.removeAt(frames.size - 1)
        if (!inserting && cursor < frame.end) {
            slots.subList(cursor, frame.end).clear()
            shiftEnds(cursor - frame.end)
        }
        val group = slots[frame.start] as Group
        group.size = cursor - frame.start - 1
        group.nodeCount = nodes.last().childIndex - frame.startChild
        if (frame.end == -1 || inserting) inserting = frame.parentInserting
        return group
    }

    private fun nextSlot(): Any? {
        if (inserting) return Empty
        if (cursor >= end()) {
            inserting = true
            return Empty
        }
        return slots[cursor++]
    }

    private fun updateValue(value: Any?) {
        if (inserting) {
            shiftEnds(1)
            slots.add(cursor++, value)
        } else {
            slots[cursor - 1] = value
        }
    }

    fun changed(value: Any?): Boolean {
        if (nextSlot() == value) return false
        updateValue(value)
        return true
    }

    fun changedInstance(value: Any?): Boolean {
        if (nextSlot() === value) return false
        updateValue(value)
        return true
    }

    fun rememberedValue(): Any? = nextSlot()

    fun updateRememberedValue(value: Any?) = updateValue(value)

    /** Skipping is possible only where the slots of an earlier composition are there to keep. */
    fun isSkipping() = !inserting

    fun startRestartGroup(key: Int) {
        startGroup(key)
        val group = slots[frames.last().start] as Group
        if (group.scope == null) group.scope = RestartScope()
    }

    fun endRestartGroup(): RestartScope? {
        val topLevel = frames.size == 1
        val scope = endGroup().scope
        if (topLevel && scope != null && scope !in scopes) scopes.add(scope)
        return scope
    }

    /** Keeps the group's slots and nodes as they are. */
    fun skipToGroupEnd() {
        cursor = frames.last().end
        nodes.last().childIndex += (slots[frames.last().start] as Group).nodeCount
    }

    fun startReusableNode() = startGroup(NODE_KEY)

    fun createNode(factory: () -> Node) {
        val node = factory()
        nodes.last().node.children.add(nodes.last().childIndex++, node)
        updateValue(node)
        nodes.add(NodeFrame(node))
    }

    fun useNode() {
        val node = nextSlot() as Node
        nodes.last().childIndex++
        nodes.add(NodeFrame(node))
    }

    /** Ends a group; a node group also drops the children its node no longer has. */
    fun end(isNode: Boolean) {
        if (isNode) nodes.removeAt(nodes.size - 1).trim()
        endGroup()
    }

    /** Runs [block] on the node being composed. */
    fun <T> apply(value: T, block: Function2<Node, T, Unit>) = block(nodes.last().node, value)

    fun withLocals(values: Array<out ProvidedValue>, content: () -> Unit) {
        val outer = locals
        locals = outer + values.map { it.key to it.value }
        try {
            content()
        } finally {
            locals = outer
        }
    }

    /** Composes [content]: the first time inserting, later over the kept slots. */
    fun compose(content: (Composer) -> Unit) = pass { content(this) }

    /** Runs the block of every top-level restart scope again over the kept slots. */
    fun recompose() = pass { scopes.toList().forEach { it.block?.invoke(this, 1) } }

    /** One walk of the slots from the start; the root drops the children it no longer has. */
    private inline fun pass(body: () -> Unit) {
        cursor = 0
        inserting = slots.isEmpty()
        body()
        nodes.single().trim()
        nodes.single().childIndex = 0
    }

    companion object {
        private const val NODE_KEY = 125

        /** What a slot read gives where there is nothing remembered yet. */
        val Empty = Any()
    }
}
