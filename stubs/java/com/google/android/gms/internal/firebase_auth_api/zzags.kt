// Stand-in for Firebase Auth's sign-in request (firebase-auth is not served): the values a credential sends.
package com.google.android.gms.internal.firebase_auth_api

class zzags(
    val idToken: String?, val accessToken: String?, val providerId: String, val email: String?, val secret: String?,
    val authCode: String?, val appName: String?, val nonce: String?, val pendingToken: String?
)
