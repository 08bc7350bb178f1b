/*
 * Models an input mask as a chain of slots, each linked to the one after it and tested against
 * character rules. A chain ends at a TerminalSlot or at a RequiredSlot with no next slot, which
 * repeats.
 */
package mask

import common.CharRule
import maskapi.MaskSlot

/** The end of a mask. */
class TerminalSlot(next: MaskSlot?) : MaskSlot(next)

/** A character [rule] must match; without a next slot it repeats (a trailing ellipsis). */
class RequiredSlot(next: MaskSlot?, val rule: CharRule) : MaskSlot(next) {
    constructor(rule: CharRule) : this(null, rule)
    val repeats get() = next == null
}

/** A character [rule] may match. */
class OptionalSlot(next: MaskSlot?, val rule: CharRule) : MaskSlot(next)

/** A fixed [char] kept in the value. */
class ValueSlot(next: MaskSlot?, val char: Char) : MaskSlot(next)

/** A fixed [char] shown but left out of the value. */
class LiteralSlot(next: MaskSlot?, val char: Char) : MaskSlot(next)

class DigitRule : CharRule by CharRule(Char::isDigit)
class LetterRule : CharRule by CharRule(Char::isLetter)
class AlphanumericRule : CharRule by CharRule(Char::isLetterOrDigit)
/**
 * These are the same classes as the required rules. A slot may be skipped because it is an
 * OptionalSlot, not because of its rule.
 */
typealias OptionalDigitRule = DigitRule
typealias OptionalLetterRule = LetterRule
typealias OptionalAlphanumericRule = AlphanumericRule
