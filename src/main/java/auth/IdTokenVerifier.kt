/*
 * Checks a parsed ID token in a fixed sequence: the algorithm and signature, then iss, sub, aud,
 * exp with 60 seconds of leeway, and the presence of iat. After those come the optional nonce and
 * organization, azp for tokens with several audiences, and the optional max age. Nothing is
 * returned: the token passes when no exception is thrown, and KeysCallback turns a throw into its
 * failure callback.
 */
package auth

import android.text.TextUtils
import android.util.Base64
import java.util.Calendar
import java.util.Locale

/** The ID token checks of the login (Auth0's order): signature first, then the claims; the first failure throws [IdTokenError]. */
fun verifyIdToken(
    token: IdToken,
    options: IdTokenOptions,
) {
    // The let block ends in Unit, so verified is non-null exactly when a verifier was given and
    // its checks passed; any failure throws out of the block.
    val verified = options.signatureVerifier?.let { verifier ->
        val algorithms = verifier.algorithms
        val algorithm = token.algorithm
        // "none" is refused even when the allowed list contains it.
        if (!algorithms.contains(algorithm) || "none".equals(algorithm, ignoreCase = true)) {
            // The wording depends on the allowed list: with only RS256 allowed, an HS256 token
            // reads "...signed with RS256."
            val message = if (algorithms.size == 1) {
                "Signature algorithm of \"" + algorithm + "\" is not supported. Expected the ID token to be signed with " + algorithms[0] + "."
            } else {
                "Signature algorithm of \"" + algorithm + "\" is not supported. Expected the ID token to be signed with any of " + algorithms + "."
            }
            // IdTokenError is a TokenValidationException, so KeysCallback passes it to
            // callback.onFailure.
            throw IdTokenError(message)
        }
        // The Signature arrives already set up for verification with the issuer's key. update
        // feeds it the signed content, and verify checks the bytes and resets it.
        val signature = verifier.signature
        val parts = token.parts
        // The signed content is the first two parts joined by a dot; the third part is the
        // URL-safe Base64 signature.
        val content = (parts[0] + "." + parts[1]).toByteArray(Charsets.UTF_8)
        var valid = false
        try {
            // URL_SAFE reads '-' and '_' where standard Base64 has '+' and '/'.
            val signatureBytes = Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_WRAP)
            signature.update(content)
            valid = signature.verify(signatureBytes)
        } catch (e: Exception) {
            // a signature that cannot be decoded or checked counts as invalid
        }
        // valid stays false when decoding or verifying threw, so those cases share this message.
        if (!valid) {
            throw IdTokenError("Invalid ID token signature.")
        }
        Unit
    }

    // verified is null only when options.signatureVerifier was null, so a missing verifier fails before
    // any claim is checked.
    verified ?: throw IdTokenError("Signature Verifier should not be null")

    val issuer = token.issuer
    // Claims are checked in a fixed order and the first failure throws, so a token failing several
    // checks reports only the earliest.
    if (TextUtils.isEmpty(issuer)) {
        // TextUtils.isEmpty treats null and "" alike, so an absent iss and an empty iss both end
        // here.
        throw IdTokenError("Issuer (iss) claim must be a string present in the ID token")
    } else {
        val expectedIssuer = options.issuer
        // Exact, case-sensitive comparison, so "x" and "x/" differ.
        if (issuer != expectedIssuer) {
            throw IdTokenError("Issuer (iss) claim mismatch in the ID token, expected \"" + expectedIssuer + "\", found \"" + issuer + "\"")
        } else if (TextUtils.isEmpty(token.subject)) {
            throw IdTokenError("Subject (sub) claim must be a string present in the ID token")
        } else {
            val audience = token.audience
            // IdToken gives an empty list when aud is absent.
            if (audience.isEmpty()) {
                throw IdTokenError("Audience (aud) claim must be a string or array of strings present in the ID token")
            } else {
                val expectedAudience = options.audience
                // The expected audience must exactly equal one of the values, case included.
                if (!audience.contains(expectedAudience)) {
                    throw IdTokenError("Audience (aud) claim mismatch in the ID token; expected \"" + expectedAudience + "\" but was not one of \"" + audience + "\"")
                } else {
                    // One Calendar serves for the current time, then for exp plus leeway, then for
                    // auth_time plus max age, so now must be read before instance.time is
                    // reassigned.
                    val instance = Calendar.getInstance()
                    // options.clock, when set, replaces the clock as the current time.
                    val now = options.clock ?: instance.time
                    val expiresAt = token.expiresAt
                    if (expiresAt == null) {
                        // Without exp there is no expiry to test, so the token is refused instead
                        // of being treated as unlimited.
                        throw IdTokenError("Expiration Time (exp) claim must be a number present in the ID token")
                    } else {
                        instance.time = expiresAt
                        // Field 13 is Calendar.SECOND, giving 60 seconds of leeway. Example: exp
                        // at 1000 s still passes at 1059 s.
                        instance.add(Calendar.SECOND, 60)
                        val expiration = instance.time
                        // after is strict, so a time exactly at exp plus 60 seconds still passes.
                        if (now.after(expiration)) {
                            throw IdTokenError("Expiration Time (exp) claim error in the ID token; current time (" + now.time / 1000 + ") is after expiration time (" + expiration.time / 1000 + ")")
                        } else if (token.issuedAt == null) {
                            throw IdTokenError("Issued At (iat) claim must be a number present in the ID token")
                        } else {
                            // The nonce is checked only when an expected nonce is supplied.
                            if (options.nonce != null) {
                                // An expected nonce makes the claim mandatory; when options.nonce
                                // is null, the token's nonce is ignored even if present.
                                val nonce = token.nonce
                                if (TextUtils.isEmpty(nonce)) {
                                    throw IdTokenError("Nonce (nonce) claim must be a string present in the ID token")
                                }
                                // Exact comparison, so a nonce that differs only in case fails.
                                if (options.nonce != nonce) {
                                    throw IdTokenError("Nonce (nonce) claim mismatch in the ID token; expected \"" + options.nonce + "\", found \"" + nonce + "\"")
                                }
                            }
                            val organization = options.organization
                            // A null organization skips both the org_id and the org_name checks.
                            if (organization != null) {
                                // The prefix test is case-sensitive, so an expected "ORG_x" is
                                // handled as a name, not an id.
                                val pattern = "org_"
                                // An expected value starting with "org_" is matched against org_id
                                // exactly; any other value is lowercased with Locale.ROOT and
                                // matched against org_name as stored, so "MyTeam" matches
                                // "myteam".
                                if (organization.startsWith(pattern, ignoreCase = false)) {
                                    val organizationId = token.organizationId
                                    if (TextUtils.isEmpty(organizationId)) {
                                        throw IdTokenError("Organization Id (org_id) claim must be a string present in the ID token")
                                    } else if (organization != organizationId) {
                                        throw IdTokenError("Organization Id (org_id) claim mismatch in the ID token; expected \"" + organization + "\", found \"" + organizationId + "\"")
                                    }
                                } else {
                                    val organizationName = token.organizationName
                                    if (TextUtils.isEmpty(organizationName)) {
                                        throw IdTokenError("Organization Name (org_name) claim must be a string present in the ID token")
                                    }
                                    val lowercaseOrganization = organization.lowercase(Locale.ROOT)
                                    // Only the expected value is lowercased, so an org_name claim
                                    // stored as "MyTeam" does not match. The message shows the
                                    // expected value as it was given.
                                    if (lowercaseOrganization != organizationName) {
                                        throw IdTokenError("Organization Name (org_name) claim mismatch in the ID token; expected \"" + organization + "\", found \"" + organizationName + "\"")
                                    }
                                }
                            }
                            // azp is required only when aud has more than one value, and it must
                            // equal the expected audience.
                            if (audience.size > 1) {
                                val authorizedParty = token.authorizedParty
                                if (TextUtils.isEmpty(authorizedParty)) {
                                    throw IdTokenError("Authorized Party (azp) claim must be a string present in the ID token when Audience (aud) claim has multiple values")
                                }
                                // A single-valued aud skips this check, even when azp is present
                                // and differs.
                                if (expectedAudience != authorizedParty) {
                                    throw IdTokenError("Authorized Party (azp) claim mismatch in the ID token; expected \"" + expectedAudience + "\", found \"" + authorizedParty + "\"")
                                }
                            }
                            // Without maxAge, auth_time is never read, even when the token carries
                            // it.
                            if (options.maxAge != null) {
                                val authTime =
                                    token.authenticationTime ?: throw IdTokenError("Authentication Time (auth_time) claim must be a number present in the ID token when Max Age (max_age) is specified")
                                instance.time = authTime
                                // maxAge is in seconds, and 0 still allows the 60 seconds of
                                // leeway.
                                val maxAge = options.maxAge!!
                                instance.add(
                                    Calendar.SECOND,
                                    maxAge
                                )
                                // The limit is auth_time plus max_age plus 60 seconds. Example:
                                // max_age 300 rejects once 360 seconds have passed since
                                // auth_time.
                                instance.add(Calendar.SECOND, 60)
                                val lastAuthLimit = instance.time
                                // after is strict again, so the exact limit still passes.
                                if (now.after(lastAuthLimit)) {
                                    throw IdTokenError("Authentication Time (auth_time) claim in the ID token indicates that too much time has passed since the last end-user authentication. Current time (" + now.time / 1000 + ") is after last auth at (" + lastAuthLimit.time / 1000 + ")")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
