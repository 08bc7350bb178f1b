package http

/** A request builder, named in account/CallbackHandler's imports (now okhttp3.Request.Builder). */
class HttpRequestBuilder
