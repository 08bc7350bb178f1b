package app.actions

/** A page fragment's job posted to the main thread; kind 4 hides the loading overlay once the fragment's page has come. */
class FragmentAction(val fragment: androidx.fragment.app.Fragment, val kind: Int) : Runnable {
    override fun run() { fragment.activity?.let { app.preview.util.AppSupport.hideLoading(it, true) } }
}
