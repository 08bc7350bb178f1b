package com.bumptech.glide

/** A request manager that joins its lifecycle [c] once started (DispatchRunnable(4)). */
class l_2(@JvmField val c: Lifecycle) {
    fun interface Lifecycle {
        fun f(request: l_2)
    }
}
