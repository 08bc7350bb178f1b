package app.remote.model

/** The token endpoint's answer: the new access token and when it expires (ms since the epoch). */
class RefreshResponse(val accessToken: String, val expireAt: Long)

/** An HTTP answer: its status [code], its parsed [body] on success, else the error [message]. */
class Response(val code: Int, val body: RefreshResponse?, val message: String?)
