package handler

import android.os.Handler

/**
 * Holds the Handler that a cancelled task is taken back off.
 */
class HandlerScheduler(@JvmField val handler: Handler)
