/*
 * Filters the registered apps by the search text on every change and redraws the debug list with
 * the matches. Only onTextChanged does any work; the other two callbacks are empty.
 */
package account

import android.text.Editable
import android.text.TextWatcher
import app.preview.render.DeviceHandlerHelper
import com.tormenix.previewer.activities.DebugAppsActivity
import model.AppInfo
import registry.AppRegistry

class AppFilterWatcher(val activity: DebugAppsActivity) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        val filteredApps: MutableList<AppInfo> = ArrayList<AppInfo>()



        for (appInfo in AppRegistry.apps){
            // An empty query keeps every app; otherwise matching ignores case, so "ma" keeps an
            // app named "Maps".
            if (s.toString().isEmpty() || appInfo.name.contains(s.toString(), true)) {
                filteredApps.add(appInfo)
            }
        }
        DeviceHandlerHelper.showApps(
            activity.recyclerView,
            activity,
            filteredApps
        )
    }

    override fun afterTextChanged(s: Editable?) {}
}
