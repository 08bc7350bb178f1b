package app.remote

/** Posted on the event bus when a page fragment's fetch brought no page ([kind] 3: its session). */
class NoPageEvent(val page: Any?, val kind: Int)
