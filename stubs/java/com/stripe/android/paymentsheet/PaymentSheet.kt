// Stand-in for stripe-android's PaymentSheet (not served): the members the app calls. No Stripe sheet
// can open here, so presenting a payment intent reports the sheet as cancelled (unpaid), unless a
// test's own call to setPaid marked that intent's client secret paid.
package com.stripe.android.paymentsheet

import androidx.activity.ComponentActivity

class PaymentSheet(activity: ComponentActivity, private val callback: PaymentSheetResultCallback) {
    class Configuration(val merchantDisplayName: String)

    /**
     * The callback runs inside this call, whereas stripe-android's sheet reports its result only
     * after the user closes it.
     */
    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) =
        callback.onPaymentSheetResult(if (paid.remove(paymentIntentClientSecret)) PaymentSheetResult.Completed else PaymentSheetResult.Canceled)

    companion object {
        private val paid = HashSet<String>()

        /** Test hook: the next presentation of [clientSecret] completes, as if the user paid. */
        @JvmStatic fun setPaid(clientSecret: String) { paid.add(clientSecret) }
    }
}

sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}

fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}
