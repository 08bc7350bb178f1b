/*
 * Verifies a login's ID token against the RSA keys published by the account domain. check builds a
 * manager whose callback resumes the suspended caller with null or the failure text, then passes
 * credentials to MultiHandler with kind 11. KeysCallback handles the key response: it picks the
 * JSON web key for the token's key id, builds a public key from it and runs verifyIdToken with
 * RS256 as the only allowed algorithm.
 */
package auth

import app.support.MultiHandler
import com.auth0.android.callback.Callback
import com.auth0.android.provider.TokenValidationException
import com.auth0.android.result.Credentials
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import services.AppServices
import java.io.IOException
import java.math.BigInteger
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.RSAPublicKeySpec
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * An ID-token check of a login (MultiHandler kind 11): the account domain whose jwks.json holds the
 * signing keys, the issuer and audience expected, and the [callback] told the outcome.
 */
class AuthFlowManager(
    val domainUrl: String,
    val issuer: String,
    val audience: String,
    val callback: Callback<Credentials, TokenValidationException>,
) {
    /**
     * A getter, so every read asks AppServices for the client again.
     */
    val client: OkHttpClient get() = AppServices.httpClient()

    /** The answer to kind 11's key request: [jwt] is checked with the key of its key id. */
    inner class KeysCallback(private val jwt: IdToken, private val keyId: String?, private val credentials: Credentials) : okhttp3.Callback {
        override fun onFailure(call: Call, e: IOException) = callback.onFailure(IdTokenError("Could not fetch the keys: ${e.message}", e))

        override fun onResponse(call: Call, response: Response) {
            // use closes the response, and a refused status and a missing body are both reported
            // with the status code.
            val body = response.use { if (it.isSuccessful) it.body?.string() else null }
                ?: return callback.onFailure(IdTokenError("Could not fetch the keys: HTTP ${response.code}"))
            val keys = JSONObject(body).getJSONArray("keys")
            // Takes only an RSA key whose kid equals the token's key id. A null key id matches
            // nothing, because optString never returns null.
            val key = (0 until keys.length()).map { keys.getJSONObject(it) }.firstOrNull { it.optString("kid") == keyId && it.optString("kty") == "RSA" }
                ?: return callback.onFailure(IdTokenError("Could not find a public key for kid \"$keyId\""))
            // The "n" and "e" values are base64url big-endian bytes, and signum 1 stops a leading
            // high bit from making them negative.
            val unsigned = { name: String -> BigInteger(1, android.util.Base64.decode(key.getString(name), android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP)) }
            val publicKey = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(unsigned("n"), unsigned("e")))
            val signature = Signature.getInstance("SHA256withRSA").apply { initVerify(publicKey) }
            try {
                // Only a TokenValidationException becomes onFailure here, and onSuccess follows
                // only when verifyIdToken returned normally.
                verifyIdToken(jwt, IdTokenOptions(issuer, audience, SignatureCheck(listOf("RS256"), signature)))
            } catch (e: TokenValidationException) {
                return callback.onFailure(e)
            }
            callback.onSuccess(credentials)
        }
    }

    companion object {
        /** Checks [idToken] against the backend's keys, issuer and the app's login client; null when it passes, else why it was refused. */
        @JvmStatic suspend fun check(idToken: String?, accessToken: String?): String? = suspendCoroutine { done ->
            val base = com.tormenix.previewer.BravoApp.baseUrl ?: ""
            val audience = com.tormenix.previewer.BravoApp.appConfig?.appData?.auth?.settings?.clientId ?: ""
            val manager = AuthFlowManager(base, base, audience, object : Callback<Credentials, TokenValidationException> {
                override fun onSuccess(result: Credentials) = done.resume(null)
                override fun onFailure(error: TokenValidationException) = done.resume(error.message ?: error.toString())
            })
            MultiHandler(manager, 11).onSuccess(Credentials(idToken ?: "", accessToken ?: "", "Bearer", null, Date(), null))
        }
    }
}
