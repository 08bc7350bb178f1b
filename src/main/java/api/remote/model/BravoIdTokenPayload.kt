/*
 * Holds the token-exchange payload and a plain HTTP response holder. The payload's serializer
 * gives FieldsSerializer the JSON names, one element serializer per name, a builder from decoded
 * values and an extractor, all in the same order.
 */
package api.remote.model

import app.page.FieldsSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** The backend's answer to an ID-token exchange: the ID token, who it names and the user's scopes (roles). */
@Serializable(with = BravoIdTokenPayloadSerializer::class)
class BravoIdTokenPayload(
    val idToken: String? = null,
    val email: String? = null,
    val userId: String? = null,
    val scopes: List<String>? = null,
) {
    companion object {
        fun serializer(): KSerializer<BravoIdTokenPayload> = BravoIdTokenPayloadSerializer
    }
}

/**
 * Index i matches name i: 0 idToken, 1 email, 2 userId, 3 scopes. Adding a field means extending
 * all four lists in step, or the casts pick up the wrong values.
 */
@Suppress("UNCHECKED_CAST")
object BravoIdTokenPayloadSerializer : FieldsSerializer<BravoIdTokenPayload>(
    "BravoIdTokenPayload", listOf("idToken", "email", "userId", "scopes"),
    { listOf(String.serializer(), String.serializer(), String.serializer(), ListSerializer(String.serializer())) },
    { BravoIdTokenPayload(it[0] as String?, it[1] as String?, it[2] as String?, it[3] as List<String>?) },
    { listOf(it.idToken, it.email, it.userId, it.scopes) },
)

/** An HTTP answer: its status [statusCode], and its [body] on success or its [errorMessage] otherwise. */
class BravoResponse(val statusCode: Int, val body: String?, val errorMessage: String?)
