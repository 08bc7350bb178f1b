/*
 * Reloads a bottom sheet's page from its remote JSON and, when that succeeds, swaps the new page
 * into the fragment and rebinds the view. run() suspends, so it must be called from a coroutine.
 * The fetch runs on Dispatchers.IO, and the code after it resumes on the caller's dispatcher.
 */
package app.fragments

import android.widget.RelativeLayout
import app.preview.render.bindPage
import app.preview.render.makeInvisible
import app.remote.RemotePages.getRemoteJson
import com.tormenix.previewer.fragments.BottomSheetFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import timber.log.Timber

class PageBindCoroutine(
    private val fragment: BottomSheetFragment,
    private val pageRef: Ref.ObjectRef<RelativeLayout?>
) {
    suspend fun run() {
        val pageBound = withContext(Dispatchers.IO) {
            getRemoteJson(fragment.page)
        }
        if (pageBound != null) {
            fragment.page = pageBound
            // The fetched page takes the fragment's remote, so later remote checks still see it.
            pageBound.remote = fragment.remote
            // The old layout in pageRef is hidden before any rebind; if redraw is not true it
            // stays hidden and nothing new is bound.
            pageRef.element?.makeInvisible()
            if (fragment.page?.redraw == true) {
                bindPage(
                    fragment.pageView(),
                    fragment.activity,
                    fragment.page,
                    fragment.layerContainer,
                    fragment.height,
                    4
                )
            }
        } else {
            // A null fetch leaves fragment.page and the view unchanged.
            Timber.e(
                "PageBound is null. Check what's going on with page %s",
                fragment.page?.id
            )
        }
    }
}

/** [View.bindPage] in its static form, as the call above is written: [mask] 4 is its defaults mask, each argument here given. */
private fun bindPage(view: android.view.View, activity: androidx.fragment.app.FragmentActivity?, page: app.page.Page?, swipeRefresh: android.view.View?, parentHeight: Int?, mask: Int) =
    view.bindPage(activity, page, swipeRefresh, parentHeight)
