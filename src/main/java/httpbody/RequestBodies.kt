package httpbody

/** Request bodies, named in account/CallbackHandler's imports (now okhttp3.RequestBody.create). */
class RequestBodies
