package json

import java.lang.reflect.Type

typealias JsonMapper = com.google.gson.Gson
typealias JsonNode = com.google.gson.JsonElement
typealias JsonIoError = com.google.gson.JsonIOException

/** Reads [element] as a value of [type]. */
fun JsonMapper.fromTree(element: JsonNode, type: Type): Any? = fromJson(element, type)
