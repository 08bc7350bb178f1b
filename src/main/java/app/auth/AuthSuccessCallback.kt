package app.auth

/** Runs in place of the post-login navigation once a login has succeeded. */
fun interface AuthSuccessCallback {
    fun onSuccess()
}
