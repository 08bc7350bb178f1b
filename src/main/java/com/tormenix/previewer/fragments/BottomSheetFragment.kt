package com.tormenix.previewer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.page.Page
import app.preview.render.bindPage
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import design.vitaminak.myfirst150wordslite.R

/** A page shown as a bottom sheet: the modal menu ([menuPage]), or [page]. */
class BottomSheetFragment : BottomSheetDialogFragment() {
    var menuPage: Page? = null
    var page: Page? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_page, container, false)
        view.bindPage(activity, menuPage ?: page, view.findViewById(R.id.swipeRefreshLayout))
        return view
    }
}
