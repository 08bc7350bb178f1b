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

            }
