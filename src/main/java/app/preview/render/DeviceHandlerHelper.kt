/*
 * Fills a RecyclerView with one plain TextView row per app, each showing the app's name, and a tap
 * on a row hands that app back to the activity's openApp.
 */
package app.preview.render

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormenix.previewer.activities.DebugAppsActivity
import model.AppInfo

/** Shows lists of the debug screens. */
object DeviceHandlerHelper {
    /** Shows [apps] by name in [recyclerView]; a tap opens the app. */
    fun showApps(recyclerView: RecyclerView, activity: DebugAppsActivity, apps: List<AppInfo>) {
        // A layout manager already set on the view is kept, and only a missing one is replaced
        // with a vertical list.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = apps.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                TextView(activity).apply { setPadding(32, 24, 32, 24); textSize = 16f }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val app = apps[position]
                (holder.itemView as TextView).text = app.name
                // The listener is set again on every bind, so a recycled row opens the app now
                // bound to it rather than the one it first showed.
                holder.itemView.setOnClickListener { activity.openApp(app) }
            }
        }
    }
}
