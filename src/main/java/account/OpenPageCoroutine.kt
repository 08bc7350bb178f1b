/*
 * Runs a remote action's request, then either opens the page named in the reply, passes the reply
 * to the activity's response handling, or shows an action error. Fetching the response and reading
 * its body happen on the IO dispatcher, while decoding and all UI work run in the caller's
 * context. Every path that does not show an error ends by restoring the source element's view.
 */
package account

import app.action.RemoteAction
import android.view.View
import network.getErrorMessage
import app.page.ResponseAction
import app.util2.AppUtils
import com.tormenix.previewer.activities.BravoActivity
import app.preview.util.AppSupport
import okhttp3.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.form.FormConfig
import app.preview.util.loadCurrentPreview
import services.AppServices

suspend fun openPageCoroutine(activity: BravoActivity,formConfig: FormConfig?, remoteAction: RemoteAction, actionButtonView: View?,animate:Boolean,request:Request){
    val response = withContext(Dispatchers.IO){
        fetchResponse(request)
    }

    // A missing reply, a non-2xx status or a body that throws while being read all become null and
    // lead to the error branch.
    val responseJson: String? = if (response != null && response.isSuccessful){
        withContext(Dispatchers.IO){ runCatching { response.body?.string() }.getOrNull() }
    }else{
        null
    }

    if (responseJson == null){
        BravoActivity.showActionError(activity, formConfig, remoteAction, actionButtonView, response?.let { it.getErrorMessage() })
    }else{
        try {
            val responseAction: ResponseAction = AppServices.json().decodeFromString(ResponseAction.serializer(), responseJson)
            responseAction.handled = true
            val data = responseAction.navigation
            val target = data?.target

            // Chat pages are not opened directly from a remote action response
            if (data?.shouldNavigate == true && target != null && target.pageType != "page:chat:messages" && target.pageType != "page:chat:conversations") {
                // If the page does not bind, nothing opens. The
                // form loading state is still cleared and the source view is still removed.
                val appModel = loadCurrentPreview()

                if (appModel != null) {
                    val page = AppUtils.bindPage(
                        appModel,
                        target.pageId,
                        data,
                        false,
                        false
                    )

                    if (page != null) {
                        page.fromRemoteActionOrForm = true
                        AppSupport.showPage(activity, page)
                    }
                }

                activity.setFormLoading(formConfig,false)
                remoteAction.sourceElement?.view?.let { removeFromParentFrame(it,actionButtonView) }

            }else if (responseAction.success != false || remoteAction.actionType != "swipetodelete" && remoteAction.actionType != "sort") {
                BravoActivity.handleResponseAction(activity, responseAction, null, null, null, animate, formConfig, null, false, remoteAction.sourceElement)
                remoteAction.sourceElement?.view?.let { removeFromParentFrame(it,actionButtonView) }
            } else{
                BravoActivity.showActionError(activity, formConfig, remoteAction, actionButtonView, responseAction.error?.message)
            }
        }catch (e: Exception){
            // Decoding or handling failures fall back to the error text taken from the HTTP
            // response.
            BravoActivity.showActionError(activity, formConfig, remoteAction, actionButtonView, response?.let { it.getErrorMessage() })
        }
    }
}

/** Takes the busy indicator [buttonView] that stood in for [view] while the request ran off its frame, and shows [view] again. */
private fun removeFromParentFrame(view: View, buttonView: View?) {
    (buttonView?.parent as? android.view.ViewGroup)?.removeView(buttonView)
    // The view is shown again even when no indicator was given.
    view.visibility = View.VISIBLE
}
