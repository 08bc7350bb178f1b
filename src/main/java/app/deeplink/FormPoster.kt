/*
 * Posts a form's request body with OkHttp, trying up to three times, and passes the server's JSON
 * answer, decoded as a ResponseAction, to the activity. On success it ends form sending, empties
 * LastFormAnswer, may mark the user logged in, and calls handleResponse. Every failure logs and
 * shows form_submit_error: a failed or missing response, an empty body, or an exception while
 * decoding or handling. Only a failed response passes the server's error message to that notice.
 * LastFormAnswer is a shared list that is emptied before each answer is decoded.
 */
package app.deeplink

import android.location.Location
import app.bravo.util.BravoUtils
import app.form.FormConfig
import app.item.ItemHolder
import okhttp3.RequestBody
import logging.Logger3
import network.getErrorMessage
import app.page.ResponseAction
import com.tormenix.previewer.BravoApp
import com.tormenix.previewer.activities.BravoActivity
import design.vitaminak.myfirst150wordslite.R
import okhttp3.Call
import okhttp3.OkHttpClient

class FormPoster(
    private val location: Location?,
    private val endpoint: String,
    private val method: String,
    private val payload: Pair<*, RequestBody>,
    private val activity: BravoActivity,
    private val formInfo: FormConfig,
    private val loggedIn: Boolean?,
    private val elements: List<ItemHolder>,
    private val forceRequest: Boolean,
) {

    suspend fun run() {
        app.preview.util.AppHelpers.isDemoWithoutSession()
        val builder = app.preview.util.AppSupport.formRequest(location, endpoint)
        val client: OkHttpClient = BravoApp.httpClient()
        // Only the second part of payload is sent as the body.
        builder.method(method, payload.second)
        val call: Call = client.newCall(builder.build())
        // up to 3 attempts
        val response = app.preview.util.AppSupport.executeWithRetries(call, 3)
        if (response != null && response.isSuccessful) {
            // Runs before the body is read, so sending ends even when the body is empty or
            // undecodable.
            app.preview.util.AppSupport.endFormSending(activity, formInfo, null, 6)
            val body = response.body
            if (body != null) {
                val responseData = body.string()
                // Emptied before decoding, so it stays empty if the answer cannot be read.
                LastFormAnswer.items.clear()
                try {
                    val responseAction = services.AppServices.json()
                        .decodeFromString(ResponseAction.serializer(), responseData)
                        .apply {
                            handled = true
                        }
                    // A form login sets the login preference here (an OAuth login in BravoLoginHandler). This
                    // happens when the caller says so or when the server sends "set-access-token".
                    if (loggedIn == true || responseAction.action == "set-access-token") {
                        BravoUtils.saveScopedPreference(true, "app_user_logged_in")
                    }
                    activity.handleResponse(
                        responseAction,
                        formInfo.name,
                        formInfo.title,
                        elements = elements,
                        forceRequest = forceRequest
                    )
                } catch (ex: Exception) {
                    // Catches failures from both decoding and handleResponse, so an error inside
                    // handleResponse also shows the submit error.
                    Logger3.instance.error(
                        "Exception in FormHelper.postRequest: %s",
                        ex.localizedMessage,
                    )
                    app.preview.util.AppSupport.showMessage(activity, R.string.form_submit_error, null)
                }
            } else {
                Logger3.instance.error("Response is null in FormHelper.postRequest")
                app.preview.util.AppSupport.showMessage(activity, R.string.form_submit_error, null)
            }
        } else {
            val errorMessage = response?.getErrorMessage()
            Logger3.instance.error(
                "Response error in FormHelper.postrequest: %s",
                errorMessage,
            )
            app.preview.util.AppSupport.showMessage(activity, R.string.form_submit_error, errorMessage)
        }
    }
}

/** What the last form answer carried; emptied before each answer is read. */
object LastFormAnswer {
    val items = ArrayList<Any>()
}
