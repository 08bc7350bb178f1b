/*
 * Splits a JWT into its three dot-separated parts, decodes the base64url header and claims as
 * JSON, and reads the fields verifyIdToken checks. IdTokenOptions holds the expected values, and
 * SignatureCheck holds the allowed algorithms and the prepared Signature. The errors here are
 * IdTokenError subclasses of the Auth0 TokenValidationException, which the verifier throws.
 */
package auth

import android.util.Base64
import com.auth0.android.provider.TokenValidationException
import org.json.JSONObject
import java.security.Signature
import java.util.Date

/** A decoded ID token (JWT): its three parts, and the header and claims the check reads. */
class IdToken(raw: String) {
    /**
     * Any count other than three throws IllegalArgumentException from require, not an
     * IdTokenError; "a.b" reports "got 2".
     */
    val parts: List<String> = raw.split(".").also { require(it.size == 3) { "The token was expected to have 3 parts, but got ${it.size}." } }
    private val header = JSONObject(decode(parts[0]))
    private val claims = JSONObject(decode(parts[1]))
    /**
     * getString throws when the header has no "alg".
     */
    val algorithm: String = header.getString("alg")
    /**
     * An absent kid and an empty kid both become null.
     */
    val keyId: String? = header.optString("kid").ifEmpty { null }
    val issuer = text("iss")
    val subject = text("sub")
    val nonce = text("nonce")
    val organizationId = text("org_id")
    val organizationName = text("org_name")
    val authorizedParty = text("azp")
    val issuedAt = date("iat")
    val expiresAt = date("exp")
    val authenticationTime = date("auth_time")
    /** "aud" is a string or an array of strings. */
    val audience: List<String> = claims.optJSONArray("aud")?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: listOfNotNull(text("aud"))

    private fun text(name: String): String? = if (claims.has(name)) claims.getString(name) else null
    /**
     * Claims hold seconds and Date wants milliseconds, so 1000 becomes 1,000,000 ms.
     */
    private fun date(name: String): Date? = if (claims.has(name)) Date(claims.getLong(name) * 1000) else null

    /**
     * Decodes base64url text and reads the bytes as UTF-8; Base64.decode throws
     * IllegalArgumentException on bad input.
     */
    private fun decode(part: String) = String(Base64.decode(part, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), Charsets.UTF_8)
}

/** What an ID token is checked against: issuer, audience and signature; nonce, max age, organization and clock when given. */
class IdTokenOptions(val issuer: String, val audience: String, val signatureVerifier: SignatureCheck?) {
    var nonce: String? = null
    /**
     * In seconds; the verifier adds it to auth_time.
     */
    var maxAge: Int? = null
    var organization: String? = null
    /** Stands for the current time when set. */
    var clock: Date? = null
}

/** The signature algorithms allowed, and the signature (set up with the issuer's public key) that checks the token. */
class SignatureCheck(val algorithms: List<String>, val signature: Signature)

/** An ID token refused by the check, with the reason. */
open class IdTokenError(message: String, cause: Throwable? = null) : TokenValidationException(message, cause)

class IdTokenMissingError(message: String) : IdTokenError(message)

class IdTokenDecodeError(message: String, cause: Throwable) : IdTokenError(message, cause)
