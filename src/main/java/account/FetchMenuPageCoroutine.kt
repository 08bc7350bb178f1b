/*
 * Loads the remote JSON for the page currently held in the reference.
 */
package account

import app.page.Page
import kotlin.jvm.internal.Ref
import app.remote.RemotePages

suspend fun fetchMenuPage(page: Ref.ObjectRef<Page>): Any? {
    return RemotePages.getRemoteJson(page.element)
}
