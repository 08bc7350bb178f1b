package jsonbind

import com.google.gson.Gson

/** A JSON tree adapter and the [mapper] it reads nested values with. */
class TreeAdapter(val mapper: Gson)
