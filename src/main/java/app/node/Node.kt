package app.node

/**
 * A node of the composed tree: its properties, as the node setters wrote them, and its children.
 */
class Node {
    val properties = HashMap<String, Any?>()
    val children = ArrayList<Node>()
}
