/*
 * Registers this device with the tenant's integration endpoint using a bearer token and reads the
 * returned Id. The Id is handed to the caller through the deviceId reference and to SaltoHelpers,
 * and then the mobile key is fetched. The key fetch only follows when deviceId ends up holding a
 * value.
 */
package app.deeplink

import app.bravo.util.BravoUtils.getJsonStringValue
import logging.Logger
import app.salto.SaltoHelpers
import services.AppServices
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlin.jvm.internal.Ref
import okhttp3.Request

fun addDevice(
    jwe: String,
    deviceName: String,
    deviceGuid: String,
    publicKey: String,
    deviceId: Ref.ObjectRef<String?>,
    closeAfter: Boolean = true,
) {
    val urlToCall =
        "${SaltoHelpers.tenantHost()}en/integrations/salto2/addDevice?deviceName=$deviceName&deviceGuid=$deviceGuid&publicKey=$publicKey"

    val request = Request.Builder()
        .addHeader("Authorization", "Bearer $jwe")
        .url(urlToCall)
        .build()

    Logger.info("SALTO-LOGS >>> Calling to addDevice...")

    val response = FirebasePerfOkHttpClient.execute(AppServices.httpClient().newCall(request))

    if (response.isSuccessful) {

        response.body?.string()?.let { responseAsString ->

            Logger.info("responseAsString: %s", responseAsString)
            // An empty Id is stored as null, so a successful response without an Id leads to the
            // same early return below as a failed one.
            deviceId.element = getJsonStringValue(responseAsString, "Id").ifEmpty { null }
            Logger.info("SALTO-LOGS >>> addDevice returns id = %s", deviceId.element)
        }
    } else {
        Logger.info(
            "SALTO-LOGS >>> addDevice response not successful: %s",
            response.message,
        )

    }

    // This returns without fetching the mobile key when deviceId holds null. Otherwise the Id is
    // stored URL-encoded as UTF-8, and closeAfter is passed on to the key fetch.
    SaltoHelpers.deviceId = URLEncoder.encode(deviceId.element ?: return, StandardCharsets.UTF_8.toString())
    SaltoHelpers.fetchMobileKey(closeAfter)
}
