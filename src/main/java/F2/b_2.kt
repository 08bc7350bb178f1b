package F2

/** A request run in the background: [e] is its thread switcher, [g] runs it and answers its result. */
abstract class b_2 {
    @JvmField var e: Any? = null

    abstract fun g(): Any?
}
