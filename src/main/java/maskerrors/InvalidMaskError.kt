/*
 * An IllegalArgumentException for a bad input mask; its message never varies.
 */
package maskerrors

class InvalidMaskError : IllegalArgumentException("Invalid input mask")
