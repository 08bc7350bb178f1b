package policy

/** A policy a MapSupport subclass is asked about (isEnabled). */
interface Policy
