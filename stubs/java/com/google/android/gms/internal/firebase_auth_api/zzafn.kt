// Stand-in for Firebase Auth's recaptcha provider settings (firebase-auth is not served): the stand-in service enforces recaptcha for no provider.
package com.google.android.gms.internal.firebase_auth_api

class zzafn {
    /** Whether recaptcha is enforced for [provider]. */
    fun zzb(provider: String): Boolean = false
}
