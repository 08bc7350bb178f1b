package httpmethod

typealias HttpVerb = com.auth0.android.request.HttpMethod
