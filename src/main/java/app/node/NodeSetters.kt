package app.node

/**
 * The factory of layout nodes and the setters that write their properties.
 */
object NodeSetters {
    val create: () -> Node = { Node() }

    private fun setter(name: String): Function2<Node, Any?, Unit> = { node, value -> node.properties[name] = value }

    val setPolicy = setter("policy")
    val setLocals = setter("locals")
    val setKeyHash = setter("keyHash")
    val setModifier = setter("modifier")
    val setText = setter("text")
}
