// Stand-in for stripe-android's card form (not served): the card details a checkout gives as the payment method
// (DispatchTask kind 10). No card can be typed in here, so it gives none.
package k4

interface a_2 {
    fun getPaymentMethodCreateParams(): Any? = null
}
