package account

import actions.RemoteAction
import android.view.View
import app.net.ResponseUtils
import app.page.ResponseAction
import app.preview.render.removeFromParentFrame
import app.util2.AppUtils as UtilUtils
import com.tormenix.previewer.activities.BravoActivity
import com.bumptech.glide.c
import http.HttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.FormConfig
import app.preview.util.PreviewUtils
import services.AppServices

suspend fun openPageCoroutine(activity: BravoActivity,formConfig: FormConfig?, remoteAction: RemoteAction, actionButtonView: View?,animate:Boolean,request:HttpRequest){
    val response = withContext(Dispatchers.IO){
        fetchResponse(request)
    }

    // The body is read only for a successful response, and only once.
    val responseJson: String? = if (response != null && response.isSuccessful){
        response.body?.string()
    }else{
        null
    }

    // A missing response gives a null error message; a failed one passes its own message.
    if (responseJson == null){
        BravoActivity.showActionError(activity, formConfig, remoteAction, actionButtonView, response?.let { ResponseUtils.getErrorMessage(it) })
    }else{
        try {
            val responseAction: ResponseAction = AppServices.json().decode(responseJson, ResponseAction.serializer())
            // The action is marked processed before it is navigated or handled.
            responseAction.isProcessed = true
            val data = responseAction.navigation
            val target = data?.target

            // Chat pages are not opened directly from a remote action response
            if (data?.shouldNavigate == true && target != null && target.pageType != "page:chat:messages" && target.pageType != "page:chat:conversations") {
                // If there is no current preview or the page does not bind, nothing opens. The
                // form loading state is still cleared and the source view is still removed.
                val appModel = PreviewUtils.loadCurrentPreview()

                if (appModel != null) {
                    val page = UtilUtils.bindPage(
                        appModel,
                        target.pageId,
                        data,
                        false,
                        false
                    )

                    if (page != null) {
                        page.openedFromAction = true
                        c.T(activity, page)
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
            BravoActivity.showActionError(activity, formConfig, remoteAction, actionButtonView, response?.let { ResponseUtils.getErrorMessage(it) })
        }
    }
}
