package injection

/** A value a component provides. */
interface ComponentValue
