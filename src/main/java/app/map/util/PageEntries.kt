package app.map.util

/** MapSupport's page lookups, under the name the renderer's callers use. */
val PageEntries get() = MapSupport
