package functions

/** A requirement; MapSupport.allOf joins several into one. */
interface Requirement
