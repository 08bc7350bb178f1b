package jsonbind

import json.JsonMapper

/** A JSON tree adapter and the [mapper] it reads nested values with. */
class TreeAdapter(val mapper: JsonMapper)
