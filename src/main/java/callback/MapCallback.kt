package callback

/** A callback a MapSupport subclass is given (applyCallback). */
interface MapCallback
