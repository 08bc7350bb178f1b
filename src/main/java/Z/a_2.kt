package Z

typealias a_2 = com.auth0.android.callback.Callback<Any?, com.auth0.android.Auth0Exception>

/** Tells the callback the request failed with [error]. */
fun a_2.a(error: W.b_2) = onFailure(error)
