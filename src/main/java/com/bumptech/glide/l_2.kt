/*
 * Holds a Lifecycle whose single method takes the l_2 itself, so a lambda can implement it.
 */
package com.bumptech.glide

/** A request manager that joins its [lifecycle] once started (DispatchRunnable(4)). */
class l_2(@JvmField val lifecycle: Lifecycle) {
    fun interface Lifecycle {
        fun addListener(request: l_2)
    }
}
