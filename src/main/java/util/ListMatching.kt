package util

/** Whether an entry of [list] starts with [value], ignoring case (as app.util2's List.containsIgnoreCase). */
fun containsIgnoreCase(value: String, list: List<String>): Boolean = list.any { it.startsWith(value, ignoreCase = true) }
