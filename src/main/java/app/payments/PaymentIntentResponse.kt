/*
 * Decodes the payment-intent reply into an id, a client secret and an optional details object of
 * the same shape. The third element serializer is this same serializer, so details can nest as
 * deeply as the JSON does, each level decoded the same way. The companion hands this custom
 * serializer to callers that look it up through the class.
 */
package app.payments

import app.page.FieldsSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/** The backend's answer to POST stripe/payment_intent: the intent's id and client secret; [details] for a payment sheet. */
@Serializable(with = PaymentIntentResponseSerializer::class)
class PaymentIntentResponse(val id: String?, val clientSecret: String?, val details: PaymentIntentResponse?) {
    /**
     * Callers that write PaymentIntentResponse.serializer() get the hand-written serializer
     * through this companion.
     */
    companion object {
        fun serializer(): KSerializer<PaymentIntentResponse> = PaymentIntentResponseSerializer
    }
}

/**
 * Index 2 is cast back to PaymentIntentResponse?, so a missing or null details field yields null
 * here.
 */
object PaymentIntentResponseSerializer : FieldsSerializer<PaymentIntentResponse>(
    "PaymentIntentResponse", listOf("id", "clientSecret", "details"),
    { listOf(String.serializer(), String.serializer(), PaymentIntentResponseSerializer) },
    { PaymentIntentResponse(it[0] as String?, it[1] as String?, it[2] as PaymentIntentResponse?) },
    { listOf(it.id, it.clientSecret, it.details) },
)
