/*
 * Inflates the page layout and binds one page into it when the view is made. menuPage or page must
 * be set before the view is created, because onCreateView reads them only then. Afterwards,
 * pageView and layerContainer reach the sheet's view and its refresh layout.
 */
package com.tormenix.previewer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.bramelio.BrameLioFragment
import app.page.Page
import app.preview.render.bindPage
import design.vitaminak.myfirst150wordslite.R

/** A page shown as a bottom sheet: the modal menu ([menuPage]), or [page]. */
class BottomSheetFragment : BrameLioFragment() {
    var menuPage: Page? = null
    var page: Page? = null
    /** The remote source of the page first opened here; pages fetched in its place keep it (PageBindCoroutine). */
    var remote: app.page.Remote? = null
    /** The sheet's view, where the page is drawn, its pull-to-refresh layout ([layerContainer]) and height ([height], when known). */
    fun pageView(): View = requireView()
    /**
     * Null before the view exists and after it is destroyed, because view is null then.
     */
    val layerContainer: View? get() = view?.findViewById(R.id.swipeRefreshLayout)
    var height: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_page, container, false)
        // When both are set, menuPage is the one bound.
        view.bindPage(activity, menuPage ?: page, view.findViewById(R.id.swipeRefreshLayout))
        return view
    }
}
