package app.deeplink

import app.helpers.AppUtils
import app.logging.Logger
import app.salto.SaltoHelpers
import app.services.AppServices
import app.text.getJsonStringValue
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
) {
    val urlToCall =
        "https://${SaltoHelpers.subdomain}.spaces.nexudus.com/en/integrations/salto2/addDevice?deviceName=$deviceName&deviceGuid=$deviceGuid&publicKey=$publicKey"

    val request = Request.Builder()
        .addHeader("Authorization", "Bearer $jwe")
        .url(urlToCall)
        .build()

    Logger.info("SALTO-LOGS >>> Calling to addDevice...")

    val response = FirebasePerfOkHttpClient.execute(AppServices.httpClient().newCall(request))

    if (response.isSuccessful) {

        response.body?.string()?.let { responseAsString ->

            Logger.info("responseAsString: %s", responseAsString)
            deviceId.element = getJsonStringValue(responseAsString, "Id")
            Logger.info("SALTO-LOGS >>> addDevice returns id = %s", deviceId.element)
        }
    } else {
        Logger.info(
            "SALTO-LOGS >>> addDevice response not successful: %s",
            AppUtils.getErrorMessage(response),
        )

    }

    SaltoHelpers.deviceId = URLEncoder.encode(deviceId.element, StandardCharsets.UTF_8.toString())
    SaltoHelpers.fetchMobileKey(true)
}
