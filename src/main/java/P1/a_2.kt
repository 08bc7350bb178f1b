package P1

object a_2 {
    /** Runs [block] on [receiver] with [completion] as its continuation and answers its result. */
    @JvmStatic fun i0(block: Function2<Any?, Any?, Any?>, receiver: Any?, completion: Any?): Any? = block.invoke(receiver, completion)
}
