package authcore

typealias AuthAccount = com.auth0.android.Auth0
typealias AuthError = com.auth0.android.Auth0Exception
