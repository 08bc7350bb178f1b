package model

/** An app the backend serves: its id, its name, and the id of its test (DEV) copy. */
data class AppInfo(val id: String, val name: String, val testId: String? = null)
