/*
 * Posts a blocking request to the backend's stripe/payment_intent endpoint on the calling thread,
 * then acts on the decoded PaymentIntentResponse according to the action type. A checkout action
 * is dispatched with the client secret, a payment sheet is presented with it, and any other type
 * shows an error dialog. A failed response hides the loading indicator and shows the server's
 * error, parsed as ErrorInfo when possible. UI work is posted to the UI thread because this
 * function runs off it.
 */
package app.deeplink

import android.app.Activity
import app.page.Action
import app.action.StripeCheckoutAction
import app.fragments.DispatchTask
import app.helpers.AppUtils
import app.error.ErrorInfo
import app.payments.PaymentIntentResponse
import app.salto.SaltoHelpers
import services.AppServices
import app.util2.buildErrorMessage
import com.tormenix.previewer.activities.BravoActivity
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import design.vitaminak.myfirst150wordslite.R
import java.lang.ref.WeakReference
import okhttp3.RequestBody

fun stripePaymentIntent(
    paymentAction: Action,
    requestBody: RequestBody,
    contextActivity: WeakReference<Activity>,
    activity: BravoActivity,
    checkoutAction: StripeCheckoutAction?,
    sheetHost: BravoActivity,
) {
    val httpRequest = app.preview.util.AppSupport.requestBuilder(1, paymentAction.isSession, app.preview.util.AppHelpers.isDemoWithoutSession())
        .url(app.preview.util.AppSupport.baseUrl() + "stripe/payment_intent")
        .post(requestBody)
        .build()

    val paymentIntentResp = FirebasePerfOkHttpClient.execute(AppServices.httpClient().newCall(httpRequest))
    val body = paymentIntentResp.body

    if (paymentIntentResp.isSuccessful) {

        if (body != null) {
            val paymentIntentStr = body.string()

            val paymentIntent =
                AppServices.json().decodeFromString<PaymentIntentResponse>(
                    paymentIntentStr,
                )

            // The type comes from the payment action itself; checkout goes ahead only when a
            // StripeCheckoutAction was supplied, and otherwise nothing happens.
            if (SaltoHelpers.getActionType(paymentAction) == "stripe-checkout") {
                checkoutAction?.let { action ->
                    AppServices.refresh()

                    // DispatchTask runs on the UI thread with the top-level client secret, or an
                    // empty string when the response has none.
                    activity.runOnUiThread(
                        DispatchTask(action, activity, paymentIntent.clientSecret ?: ""),
                    )
                }
            } else if (SaltoHelpers.getActionType(paymentAction) == "stripe-paymentsheet") {

                // The secret nested in details wins; otherwise the top-level secret is used, then
                // an empty string.
                val clientSecret = paymentIntent.details?.clientSecret ?: paymentIntent.clientSecret ?: ""

                // The sheet is presented from sheetHost's paymentSheet, which need not be the same
                // object as activity.
                sheetHost.runOnUiThread { sheetHost.paymentSheet.presentWithPaymentIntent(clientSecret) }
            } else {
                app.preview.util.AppSupport.showMessageDialog(activity, true, "Unknown Stripe payment type", null, 4)
            }
        }
    } else {
        // Error reporting runs only while the weakly held activity is still alive; otherwise the
        // body is just closed.
        contextActivity.get()?.let {
            activity.runOnUiThread { activity.showLoading(false) }
            // The body is read once here. A missing body becomes an empty string below, which
            // fails decoding and ends up in the catch.
            val errorBody = body?.string()

            try {
                val errorInfo =
                    AppServices.json().decodeFromString<ErrorInfo>(
                        errorBody ?: "",
                    )
                val errorMessage =
                    buildErrorMessage(errorInfo)

                // A null message from buildErrorMessage falls back to a generic string resource
                // together with the HTTP error text.
                if (errorMessage != null) {
                    activity.runOnUiThread {
                        app.preview.util.AppSupport.showOkDialog(
                            activity,
                            errorInfo.title,
                            errorMessage,
                            null,
                            false,
                        )
                    }
                } else {
                    activity.runOnUiThread {
                    app.preview.util.AppSupport.showMessage(
                        activity,
                        R.string.stripe_create_payment_intent_error,
                        AppUtils.getErrorMessage(paymentIntentResp),
                    )
                    }
                }
            } catch (e: Exception) {
                // When the error body is not valid ErrorInfo JSON, the raw body text is shown
                // instead.
                app.preview.util.AppSupport.showMessageDialog(activity, true, errorBody, null, 4)
            }
        }
        // Only the failure branch closes the body here; on success, string() has already read it
        // and closed it.
        body?.close()
    }
}
