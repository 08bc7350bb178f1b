package app.keys

/** A session's custom keys, or its internal ones, with their values. */
class KeysMap(private val owner: Any, private val internal: Boolean)
