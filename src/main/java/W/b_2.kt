package W

typealias b_2 = com.auth0.android.Auth0Exception
