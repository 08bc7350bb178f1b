/*
 * A handler whose role depends on kind. It logs RevenueCat login results, handles an OkHttp
 * response by decoding an app config and passing it to the app loader, and writes PlayCore info
 * logs prefixed with its label. The constructors set label from an argument, from the process's
 * uid and pid, or from a fixed key for SUCCINCT. label stays mutable, and toString formats it
 * according to kind.
 */
package app.support

import android.os.Process
import android.text.TextUtils
import android.util.Log
import app.page.AppConfig
import app.preview.util.loadRawPreview
import app.preview.util.parseAndLogError
import com.tormenix.previewer.BravoApp
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.LogInCallback
import java.io.IOException
import java.util.IllegalFormatException
import java.util.Locale
import logging.Logger3 as AppLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import services.AppServices

class LoginResponseHandler : LogInCallback, Callback {

    var label: String? = null
    val kind: Int

    constructor(label: String?, kind: Int) {
        this.kind = kind
        this.label = label
    }

    /**
     * Gives kind PROCESS_INFO with a label like "UID: [10123]  PID: [4567] suffix", built from
     * this process's ids. A RevenueCat login passes its user id as the suffix.
     */
    constructor(suffix: String?) {
        this.kind = Kind.PROCESS_INFO
        val myUid = Process.myUid()
        val myPid = Process.myPid()
        this.label = "UID: [$myUid]  PID: [$myPid] $suffix"
    }

    /**
     * Only SUCCINCT gets a label here; for other kinds label stays null until it is set.
     */
    constructor(kind: Int) {
        this.kind = kind
        if (kind == Kind.SUCCINCT) {
            this.label = "opencensus-trace-span-key"
        }
    }

    fun logInfo(message: String, vararg args: Any?) {
        // The message is formatted only when the PlayCore tag is loggable at INFO.
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", formatMessage(label, message, *args))
        }
    }

    override fun onReceived(customerInfo: CustomerInfo, created: Boolean) {
        AppLog.tree.debug("User logged in correctly: %s", label)
    }

    override fun onError(error: PurchasesError) {
        AppLog.tree.error("Error logging in user in RevenueCat: %s", error.message)
    }

    override fun toString(): String {
        return when (kind) {
            Kind.SUCCINCT -> label.toString()
            // With a null label this gives "<null>".
            Kind.ATL_TAG -> String.format(Locale.US, "<%s>", label)
            else -> super.toString()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        AppLog.tree.error("isUiTest WITH APP URL AND FAILED!!!!!!!!!")
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        // The label is read once, so loadApp gets the value from when the response arrived.
        val currentLabel = label
        response.use {
            // Any status outside 200 to 299 throws here. use still closes the response, and
            // loadApp is not called.
            if (!it.isSuccessful) throw IOException("Unexpected code $it")

            AppLog.tree.debug("isUiTest WITH APP URL AND SUCCEEDED!!!!!!!!!")
            val responseStr = it.body?.string()
            AppLog.tree.debug("isUiTest WITH APP URL with responsestring = %s!!!!!!!!!", responseStr)

            val appConfig: AppConfig?
            if (it.code == 200) {
                AppLog.tree.debug("isUiTest WITH APP URL and GAVE 200!!!!!!!!!")
                appConfig = if (responseStr != null) {
                    // A decoding failure yields a null config instead of an exception; loadApp
                    // still runs with it.
                    runCatching { AppServices.json().decodeFromString(AppConfig.serializer(), responseStr) }.getOrNull()
                } else {
                    null
                }
            } else {
                appConfig = runCatching { parseAndLogError(responseStr) }.getOrNull()
            }
            BravoApp.rawPreview = loadRawPreview()
            // A null label is passed on as an empty string.
            AppServices.loadApp(appConfig, currentLabel.orEmpty())
        }
    }

    private object Kind {
        const val SUCCINCT: Int = 1
        const val PROCESS_INFO: Int = 3
        const val ATL_TAG: Int = 4
    }

    companion object {

        @JvmStatic
        fun formatMessage(tag: String?, message: String, vararg args: Any?): String {
            // With no args, the message is used unformatted, so a literal % in it is not
            // interpreted.
            val safeMessage = if (args.isEmpty()) {
                message
            } else {
                try {
                    String.format(Locale.US, message, *args)
                } catch (e: IllegalFormatException) {
                    Log.e("PlayCore", "Unable to format $message", e)
                    "$message [" + TextUtils.join(", ", args) + "]"
                }

            }
            return "$tag : $safeMessage"
        }
    }
}
