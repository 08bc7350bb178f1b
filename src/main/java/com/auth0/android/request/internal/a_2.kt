package com.auth0.android.request.internal

/** A request's thread switcher: [a] runs the main-thread jobs. */
class a_2(@JvmField val a: Any?)
