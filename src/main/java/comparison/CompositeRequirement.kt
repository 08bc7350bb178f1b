package comparison

import functions.Requirement

/** Several requirements as one (kind 0: all of them). */
class CompositeRequirement(val requirements: Array<out Requirement>, val kind: Int) : Requirement
