package backends

/** A transport backend registered with an EventScheduler under its name. */
interface BackendHandle
