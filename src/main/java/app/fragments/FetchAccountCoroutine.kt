package app.fragments

import app.page.Page
import app.remote.RemotePages

/**
 * Fetches the remote JSON for the fragment's page.
 */
suspend fun BravoFragment.fetchAccount(): Any? {
    val currentPage: Page? = this.page
    // Differs from reloadAccount only in the third and fourth arguments.
    return RemotePages.getRemoteJson(currentPage, null, false, 30)
}
