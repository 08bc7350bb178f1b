/*
 * Holds a nullable field string and a nullable metadata flag, serialized through StripeSerializer.
 */
package app.page

import kotlinx.serialization.Serializable

@Serializable(with = StripeSerializer::class)
public data class Stripe(
  public val field: String?,
  public val metadata: Boolean?,
) {
  public companion object
}
