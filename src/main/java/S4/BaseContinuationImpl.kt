package S4

/** A suspend block compiled to its own continuation class: it is invoked directly. */
abstract class BaseContinuationImpl
