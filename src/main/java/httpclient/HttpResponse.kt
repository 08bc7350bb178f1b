package httpclient

/** A finished HTTP call: its status [code] and its [body] text. */
class HttpResponse(val code: Int, val body: String?)
