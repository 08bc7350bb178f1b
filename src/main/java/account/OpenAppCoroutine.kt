package account

import app.page.AppConfig
import app.support2.isTablet
import app.util2.AppUtils
import data.DataUtils.isValidString
import com.tormenix.previewer.activities.BravoActivity
import app.preview.util.AppSupport
import identity.AppIdentity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import scope.TaskScope
import services.AppServices

suspend fun openAppCoroutine(activity: BravoActivity, appId: String){
    // The config is loaded on the IO dispatcher to keep disk and network work off the main
    // thread: the saved one, or the backend's when a refresh is forced.
    val appConfig = withContext(Dispatchers.IO){
        (if (AppIdentity.isRefreshForced()) FetchAppConfigSuspend(2, null) else LoadCachedAppSuspend(2, null)).invoke(TaskScope(this), null) as AppConfig?
    }
    // Tablet filtering applies only on a tablet and only when the config has a tablet page.
    if (isTablet(activity) && AppUtils.hasTabletPage(appConfig)){
        appConfig?.let { AppUtils.filterTabletDevices(it) }
    }
    // The definition's fonts and other files are cached before its first page shows.
    coroutineScope { cacheFonts(TaskScope(this), appConfig, activity) }
    // An invalid appId is replaced by a service URL built from the loaded config's id.
    AppServices.loadApp(appConfig, if (!isValidString(appId)) "${AppSupport.baseUrl()}devices/apps/${appConfig?.appId}" else appId)
    activity.showLoading(false)
    AppSupport.openStartPage(activity)
}
