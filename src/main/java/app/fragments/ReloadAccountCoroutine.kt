package app.fragments

import app.page.Page
import app.remote.RemotePages

/**
 * Reloads the remote JSON page.
 */
suspend fun BravoFragment.reloadAccount(): Any? {
    val currentPage: Page? = this.page
    // Same call as fetchAccount, but with true and 26 instead of false and 30.
    return RemotePages.getRemoteJson(currentPage, null, true, 26)
}
