package graph

/** An entry of a graph node list, compared by identity. */
class NodeEntry(val value: Any?)
