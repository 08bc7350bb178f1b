/*
 * Each method is one shared AppHelpers object. GET has its own class with a single INSTANCE, while
 * POST, PATCH and DELETE are anonymous subclasses.
 */
package http

import app.preview.util.AppHelpers

/** The request methods, one AppHelpers instance each; AppHelpers.toString gives their names. */
class HttpGet private constructor() : AppHelpers() {
    companion object { @JvmField val INSTANCE = HttpGet() }
}

object HttpMethods {
    @JvmField val POST: AppHelpers = object : AppHelpers() {}
    @JvmField val PATCH: AppHelpers = object : AppHelpers() {}
    @JvmField val DELETE: AppHelpers = object : AppHelpers() {}
}
