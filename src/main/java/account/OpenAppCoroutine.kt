package account

import app.helpers.AppUtils as HelperUtils
import app.util2.AppUtils as UtilUtils
import app.validation.isValidString
import com.tormenix.previewer.activities.BravoActivity
import com.bumptech.glide.c
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import services.AppServices

suspend fun openAppCoroutine(activity: BravoActivity, appId: String){
    // The config is loaded on the IO dispatcher to keep disk work off the main thread.
    val appConfig = withContext(Dispatchers.IO){
        BooleanPrefLoader(appId)
    }
    // Tablet filtering applies only on a tablet and only when the config has a tablet page.
    if (HelperUtils.isTablet(activity) && UtilUtils.hasTabletPage(appConfig)){
        appConfig?.let { UtilUtils.filterTabletDevices(it) }
    }
    // An invalid appId is replaced by a service URL built from the loaded config's id.
    AppServices.loadApp(appConfig, if (!isValidString(appId)) "https://apps-service.example/devices/apps/${appConfig?.id}" else appId)
    activity.showLoading(false)
    c.P(activity)
}
