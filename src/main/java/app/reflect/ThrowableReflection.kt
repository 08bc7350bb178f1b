/*
 * Looks up Throwable.addSuppressed once, at first use, so callers can call it reflectively or skip
 * it when null.
 */
package app.reflect

import java.lang.reflect.Method

object ThrowableReflection {
    /** Throwable.addSuppressed, or null where the platform's Throwable lacks it. */
    val addSuppressed: Method? = runCatching { Throwable::class.java.getMethod("addSuppressed", Throwable::class.java) }.getOrNull()
}
