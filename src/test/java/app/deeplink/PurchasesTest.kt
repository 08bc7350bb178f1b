package app.deeplink

import app.billing.Billing
import app.payments.PaymentIntentResponse
import app.support.LoginResponseHandler
import com.bumptech.glide.c
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.tormenix.previewer.BravoApp
import host.PreviewHost
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import services.AppServices

@RunWith(RobolectricTestRunner::class)
class PurchasesTest {

    @Test
    fun unpaidUntilTheStoreSaysPaidThenEntitlementsFillIn() {
        BravoApp.activeEntitlements.clear()
        Billing.getCustomerInfo(CustomerInfoListener(0))
        Billing.purchase("pro_monthly", CustomerInfoListener(0))
        assertTrue(BravoApp.activeEntitlements.isEmpty())

        Billing.setPaid("pro", "pro_monthly")
        Billing.getCustomerInfo(CustomerInfoListener(0))
        assertEquals(setOf("pro"), BravoApp.activeEntitlements)
        assertEquals(setOf("pro_monthly"), BravoApp.activeProductIds)

        Billing.logIn("user-7", LoginResponseHandler("user-7"))
        assertTrue(LoginResponseHandler("user-7").label!!.endsWith(" user-7"))
    }

    @Test
    fun thePaymentIntentRequestGetsTheStoredClientSecret() {
        val backend = PreviewHost.startBackend()
        try {
            AppPrefs.prefs.edit().putString("base_url", "http://localhost:${backend.address.port}/").commit()
            // the request stripePaymentIntent sends
            val request = c.y(1, true, false).url(c.h() + "stripe/payment_intent")
                .post("""{"amount":500,"currency":"eur"}""".toRequestBody("application/json".toMediaType())).build()
            val response = FirebasePerfOkHttpClient.execute(AppServices.httpClient().newCall(request))
            assertTrue(response.isSuccessful)
            val intent = AppServices.json().decodeFromString<PaymentIntentResponse>(response.body!!.string())
            assertTrue(intent.clientSecret!!.startsWith(intent.id + "_secret_"))

            val stored = AppServices.httpClient().newCall(c.U(c.h() + "stripe/payment_intent/" + intent.id)).execute()
            assertEquals(intent.clientSecret, AppServices.json().decodeFromString<PaymentIntentResponse>(stored.body!!.string()).clientSecret)
        } finally {
            backend.stop(0)
        }
    }
}
