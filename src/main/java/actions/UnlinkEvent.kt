package actions

/** Posted when a long-press screen closes with the unlink mode (FinishActivityRunnable). */
class UnlinkEvent(val data: Any?)
