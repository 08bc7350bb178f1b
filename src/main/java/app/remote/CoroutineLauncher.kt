package app.remote

/** Posted on the event bus when a page fragment's fetch brought no page ([kind] 3: its session). */
class CoroutineLauncher(val page: Any?, val kind: Int)
