// Stand-in for Firebase Auth's provider credentials and second factors (firebase-auth is not served, and it is a sign-in service): what each provider hands over.
package app.login

import com.google.android.gms.internal.firebase_auth_api.zzags

typealias AuthCredential = com.google.firebase.auth.AuthCredential

class GoogleCredential(val idToken: String?, val accessToken: String?) : AuthCredential()
class FacebookCredential(val accessToken: String) : AuthCredential()
class TwitterCredential(val accessToken: String, val secret: String) : AuthCredential()
class GithubCredential(val accessToken: String) : AuthCredential()
class PlayGamesCredential(val authCode: String) : AuthCredential()
class EmailCredential(
    val providerId: String, val idToken: String?, val accessToken: String?, val secret: String?,
    val nonce: String?, val pendingToken: String?, val cachedRequest: zzags?
) : AuthCredential()

/** A second factor enrolled for an account. */
open class AuthInfo(val factorId: String, val displayName: String?, val enrollmentTimestamp: Long)
class PhoneAuthInfo(factorId: String, displayName: String?, enrollmentTimestamp: Long, val phoneNumber: String?) : AuthInfo(factorId, displayName, enrollmentTimestamp)
class TotpAuthInfo(factorId: String, displayName: String?, enrollmentTimestamp: Long, val totpInfo: Any?) : AuthInfo(factorId, displayName, enrollmentTimestamp)
