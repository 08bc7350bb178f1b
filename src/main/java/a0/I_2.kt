package a0

/** The web login in progress: [b] is set while a login waits for the browser's answer. */
object I_2 {
    @JvmField var b: Login? = null

    fun interface Login {
        /** Resumes the login with the browser's [result]; false if it was not this login's. */
        fun n(result: X.b_2): Boolean
    }
}
