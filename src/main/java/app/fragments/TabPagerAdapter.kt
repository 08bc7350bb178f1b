/*
 * Feeds a ViewPager2 one fragment per tab or swipe link, building each from its link's map entry
 * and falling back to a blank BravoFragment when the link has no entry.
 */
package app.fragments

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.map.util.MapSupport

/**
 * The pages of a tabs fragment, one per tab: each shows the page its tab links to. [subtype] 0 is
 * TabsFragment's tabs, 1 ToolbarTabsFragment's ("page:swipe": the pages its page's swipeHref lists).
 */
class TabPagerAdapter(private val owner: MenuFragment, fragment: Fragment, private val subtype: Int) : FragmentStateAdapter(fragment) {

    /**
     * Any subtype but 0 counts swipeHref; a null page or list gives no pages.
     */
    override fun getItemCount(): Int =
        if (subtype == 0) (owner as TabsFragment).tabs.size else owner.page?.swipeHref?.size ?: 0

    // a tab's page shows in the fragment its type asks for (a web page in a WebFragment)
    override fun createFragment(position: Int): Fragment = (if (subtype == 0) MapSupport.findEntry((owner as TabsFragment).tabs[position].url)
            else MapSupport.findEntry(owner.page?.swipeHref?.get(position)))?.let { app.preview.util.AppHelpers.createFragmentFor(it) } ?: BravoFragment()
}
