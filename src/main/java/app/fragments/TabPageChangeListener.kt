/*
 * Reacts to page changes in a TabsFragment's ViewPager2. It marks the tabsHost component whose
 * href or name equals the new tab's key as the only selected one. It also posts a DispatchTask
 * with the shown tab's view and the pager, and makes a BravoFragment tab with a valid link
 * refresh.
 */
package app.fragments

import logging.Logger3
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.preview.render.selectOnlyComponent

class TabPageChangeListener(private val tabsFragment: TabsFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        Logger3.log("TABS -> onPageSelected %s", position.toString())

        // Select the action that matches the selected tab
        tabsFragment.tabsHost?.let { tabsHost ->
            val selectedKey = tabsFragment.tabs[position].tabKey
            // When no component matches, find returns null and selectOnlyComponent receives null.
            selectOnlyComponent(tabsHost, tabsHost.components?.find {
                it.href == selectedKey || it.name == selectedKey
            })
        }

        // Handle tab fragment stuff (logging, resize)
        val fragments = tabsFragment.childFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            Logger3.log("TABS -> childFragmentManager.fragments is not empty")
            // The child fragment is looked up by the page index, so this relies on
            // childFragmentManager listing the tab fragments in page order.
            val selectedTab: Fragment? = tabsFragment.childFragmentManager.fragments[position]

            if (selectedTab != null) {
                Logger3.log("TABS -> calling updatePagerHeightForChild ...")
                val view = selectedTab.requireView()
                // Posting makes the task run on the main thread after this callback returns.
                view.post(
                    DispatchTask(
                        1,
                        view,
                        tabsFragment.viewPager
                    )
                )

                if (selectedTab is BravoFragment) {
                    val page = selectedTab.page
                    if (page != null && app.preview.util.AppHelpers.hasValidLink(page)) {
                        // Linked pages are refreshed every time their tab is selected, with
                        // needsRefresh set before refresh() is called.
                        selectedTab.needsRefresh = true
                        selectedTab.refresh()
                    }
                }
            }
        }
    }
}
