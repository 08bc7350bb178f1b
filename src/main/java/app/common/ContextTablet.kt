package app.common

import android.content.Context

/** Whether this context's screen is a tablet's. */
fun Context.isTablet(): Boolean = app.support2.isTablet(this)
