package com.tormenix.previewer.activities

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import account.openAppCoroutine
import app.fragments.BravoFragment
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

    fun attachFragment(fragment: Fragment, container: RelativeLayout) {
        supportFragmentManager.beginTransaction().add(container.id, fragment, (fragment as? BravoFragment)?.page?.id)
            .addToBackStack(null).commit()
    }
}
