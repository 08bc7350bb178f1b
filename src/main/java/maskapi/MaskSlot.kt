package maskapi

/** One slot of an input mask; [next] is the slot after it (null at the end). */
abstract class MaskSlot(val next: MaskSlot?)
