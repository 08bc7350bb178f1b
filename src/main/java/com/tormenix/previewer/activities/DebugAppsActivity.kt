/*
 * Debug screen listing the backend's apps. onCreate attaches a text watcher for filtering, loads
 * the registry off the main thread, and hands the list to DeviceHandlerHelper for display. openApp
 * builds requests to the devices/apps endpoint for both the app's id and its test id, and leaves
 * it to checkAppExists to decide which app to open.
 */
package com.tormenix.previewer.activities

import account.AppFilterWatcher
import account.checkAppExists
import app.preview.util.AppSupport
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.preview.render.DeviceHandlerHelper
import design.vitaminak.myfirst150wordslite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.AppInfo
import registry.AppRegistry
import services.AppServices

/** The debug list of the backend's apps, filtered by name as the user types; a tap opens the app. */
class DebugAppsActivity : AppCompatActivity() {
    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_apps)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        findViewById<EditText>(R.id.searchApps)!!.addTextChangedListener(AppFilterWatcher(this))
        lifecycleScope.launch {
            // load runs on Dispatchers.IO. showApps runs after it, back on the main thread.
            val apps = withContext(Dispatchers.IO) { AppRegistry.load() }
            DeviceHandlerHelper.showApps(recyclerView, this@DebugAppsActivity, apps)
        }
    }

    /** Opens [app] if the backend has it: the PROD id first, else its DEV (test) copy. */
    fun openApp(app: AppInfo) {
        val url = AppSupport.baseUrl() + "devices/apps/"
        val client = AppServices.httpClient()
        // With no test id, both requests ask for the app's own id.
        val testId = app.testId ?: app.id
        lifecycleScope.launch {
            // Both calls are only built here, not executed. checkAppExists receives them in
            // PROD-then-DEV order.
            checkAppExists(app.id, this@DebugAppsActivity, testId,
                client.newCall(AppSupport.getRequest(url + app.id)), client.newCall(AppSupport.getRequest(url + testId)))
        }
    }
}
