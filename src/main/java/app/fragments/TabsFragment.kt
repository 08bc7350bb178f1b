/*
 * Hosts a list of tab entries in a ViewPager2 whose pages come from TabPagerAdapter with subtype
 * 0. TabPageChangeListener handles each page change, and SwitchTabEvent posts on the EventBus can
 * move the pager. tabs, tabId and tabsHost must be set before the view is created, because the
 * adapter and listener read them.
 */
package app.fragments

import app.model.SwitchTabEvent
import app.preview.render.bindPageBackground
import app.deeplink.DeepLinkHandler
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.model.TabEntry
import app.page.Block
import org.greenrobot.eventbus.EventBus
import design.vitaminak.myfirst150wordslite.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment that shows its tabs in a ViewPager and keeps every tab page loaded.
 */
class TabsFragment : MenuFragment() {
    /**
     * Compared with SwitchTabEvent.tabId so that only the intended tabs fragment reacts.
     */
    var tabId: String? = null
    var tabs: ArrayList<TabEntry> = arrayListOf()
    /**
     * The block whose components TabPageChangeListener marks as selected when the page changes.
     */
    var tabsHost: Block? = null

    lateinit var viewPager: ViewPager2
    var selectedTab: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (DeepLinkHandler.isNavigationPaused) {
            return null
        }

        val view = inflater.inflate(R.layout.fragment_viewpager_tabs, container, false)

        view.bindPageBackground(page?.id, page?.background, false)
        viewPager = view.findViewById<ViewPager2>(R.id.viewpager_tabs)!!

        if (tabs.isNotEmpty()) {
            // Keeping as many offscreen pages as there are tabs keeps every tab page loaded. An
            // empty list leaves the pager's default limit.
            viewPager.offscreenPageLimit = tabs.size
        }

        val adapter = TabPagerAdapter(owner = this, fragment = this, subtype = 0)
        viewPager.adapter = adapter

        viewPager.registerOnPageChangeCallback(TabPageChangeListener(this))

        return view
    }

    /**
     * Fragment通信
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchTabEvent(event: SwitchTabEvent) {
        if (event.tabId == tabId) {
            for ((index, tabEntry) in tabs.withIndex()) {
                if (tabEntry.tabKey == event.tabKey) {
                    // Every entry with a matching key moves the pager, with smooth scrolling. With
                    // duplicate keys, the last match wins.
                    viewPager.setCurrentItem(index, true)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This is paired with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
