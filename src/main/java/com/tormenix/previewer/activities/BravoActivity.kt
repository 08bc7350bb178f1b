package com.tormenix.previewer.activities

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import account.openAppCoroutine
import app.actions.ActionRunner
import app.deeplink.AppPrefs
import app.deeplink.DeepLinkHandler
import androidx.drawerlayout.widget.DrawerLayout
import org.greenrobot.eventbus.EventBus
import app.events.FragmentEvent
import app.fragments.BravoFragment
import app.preview.render.createTabBar
import app.page.Page
import com.tormenix.previewer.BravoApp
import design.vitaminak.myfirst150wordslite.R
import identity.AppIdentity
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/** The previewer's screen: loads the app definition and shows its pages. */
class BravoActivity : AppCompatActivity() {
    lateinit var containerLayout: RelativeLayout
    lateinit var loadingOverlay: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bravo)
        containerLayout = findViewById<RelativeLayout>(R.id.container_layout)!!
        loadingOverlay = findViewById<View>(R.id.loading_overlay)!!
        BravoApp.currentActivity = WeakReference(this)
        showLoading(true)
        lifecycleScope.launch { openAppCoroutine(this@BravoActivity, AppIdentity.getAppId()) }
    }

    fun showLoading(show: Boolean) {
        loadingOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Shows [page] in its own fragment, on top of the pages already open. */
    fun showPage(page: Page) = attachFragment(BravoFragment().apply { this.page = page }, containerLayout)

    var drawer: DrawerLayout? = null
    var tabMenuShown = true
    private val actionRunner = ActionRunner(this)

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(actionRunner)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(actionRunner)
        super.onStop()
    }

    /** Closes the modal menu sheet lying over the pages. */
    fun dismissOverlay() {
        DeepLinkHandler.bottomSheetRef?.get()?.dismissAllowingStateLoss()
        DeepLinkHandler.bottomSheetRef = null
        DeepLinkHandler.modalMenuOpen = false
    }

    /** Steps back to the page under the one on top. */
    fun finishNavigation() {
        supportFragmentManager.popBackStack()
        DeepLinkHandler.navigationStack.removeLastOrNull()
    }

    fun setLocationState(previewer: Boolean, loading: Boolean) = showLoading(loading)

    fun setTabMenuVisible(visible: Boolean) {
        tabMenuShown = visible
    }

    /** Loads app [appId] in place of the one shown, then runs [then]. */
    fun openApp(appId: String, then: () -> Unit) {
        AppPrefs.putString("app_id", appId)
        showLoading(true)
        lifecycleScope.launch { openAppCoroutine(this@BravoActivity, appId); then() }
    }


    /** Shows a tab container's tabs in the view createTabBar sets aside for them. */
    fun onLoadTabsEvent(event: FragmentEvent) {
        val host = createTabBar(event.block, this, event.container)
        supportFragmentManager.beginTransaction().replace(host.viewId, host.fragment).commitAllowingStateLoss()
    }

    fun attachFragment(fragment: Fragment, container: RelativeLayout) {
        supportFragmentManager.beginTransaction().add(container.id, fragment, (fragment as? BravoFragment)?.page?.id)
            .addToBackStack(null).commit()
    }
}
