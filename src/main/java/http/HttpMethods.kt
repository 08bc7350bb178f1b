package http

import com.bumptech.glide.d_2

/** The request methods, one d_2 instance each; d_2.toString gives their names. */
class HttpGet private constructor() : d_2() {
    companion object { @JvmField val INSTANCE = HttpGet() }
}

object HttpMethods {
    @JvmField val POST: d_2 = object : d_2() {}
    @JvmField val PATCH: d_2 = object : d_2() {}
    @JvmField val DELETE: d_2 = object : d_2() {}
}
