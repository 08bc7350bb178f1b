/*
 * Passes receiver and completion straight to the block and returns whatever it answers, unchanged
 * and without wrapping.
 */
package P1

object IntrinsicsJvm {
    /** Runs [block] on [receiver] with [completion] as its continuation and answers its result. */
    @JvmStatic fun wrapWithContinuationImpl(block: Function2<Any?, Any?, Any?>, receiver: Any?, completion: Any?): Any? = block.invoke(receiver, completion)
}
