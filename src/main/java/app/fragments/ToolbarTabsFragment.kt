/*
 * Builds a page view with the page background and top bar bound to it, and a ViewPager2 driven by
 * TabPagerAdapter with subtype 1. Nothing is created while navigation is paused.
 */
package app.fragments

import app.preview.render.bindPageBackground
import app.preview.render.setupTopBar
import app.deeplink.DeepLinkHandler
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import design.vitaminak.myfirst150wordslite.R

class ToolbarTabsFragment : MenuFragment() {
    lateinit var viewPager: ViewPager2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (DeepLinkHandler.isNavigationPaused) {
            return null
        }

        val view = inflater.inflate(R.layout.fragment_viewpager_toolbar_solid, container, false)

        view.bindPageBackground(page?.id, page?.background, false)
        view.setupTopBar(page?.id, page?.topBar, false)

        // The non-null assertion makes a missing fragment_viewpager fail during view creation.
        // viewPager is lateinit, so it must not be read before this line runs.
        viewPager = view.findViewById<ViewPager2>(R.id.fragment_viewpager)!!

        val adapter = TabPagerAdapter(owner = this, fragment = this, subtype = 1)

        viewPager.adapter = adapter

        return view
    }
}
