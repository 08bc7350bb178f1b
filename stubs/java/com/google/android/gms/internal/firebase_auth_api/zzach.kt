// Stand-in for Firebase Auth's internal check whether a failed phone verification should be retried
// with the Recaptcha flow (firebase-auth is not served): the stand-in service never asks for that retry.
package com.google.android.gms.internal.firebase_auth_api

import com.google.firebase.FirebaseException

object zzach {
    @JvmStatic fun zza(e: FirebaseException): Boolean = false
}
