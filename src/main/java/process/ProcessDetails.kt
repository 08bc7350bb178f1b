package process

/** A running process of the app's uid: its name, pid, importance and whether it is the current one. */
data class ProcessDetails(val processName: String, val pid: Int, val importance: Int, val isCurrent: Boolean)
