package model

/** Holds a value that changes. */
class StateHolder(@JvmField var value: Int = 0)
