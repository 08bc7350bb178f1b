package app.map.util

import app.deeplink.DeepLinkHandler
import app.page.Block
import app.page.ComponentStyle
import app.page.Page
import app.page.Remote
import app.preview.util.loadCurrentPreview
import com.bumptech.glide.d_2
import com.tormenix.previewer.BravoApp
import util.CommonUtils

/**
 * Page lookups in the loaded app definition, or in the previewer's own definition while it shows
 * itself (the lookups of MapSupport's companion that navigation needs).
 */
object PageEntries {
    private fun pages(): List<Page>? = BravoApp.appConfig?.appData?.pageList?.pages

    /** The error page of the state set [stateScopeId]; one from another state set never counts. */
    fun findErrorEntry(stateScopeId: String?): Page? =
        pages()?.firstOrNull { it.state == "error-scope" && it.stateSetId == stateScopeId }

    /** The first page: the menu, whose type says how it shows ("menu:slide" without one). */
    fun getFirstMenuItem(): Page? = pages()?.firstOrNull()

    fun getMenuType(): String = getFirstMenuItem()?.type ?: "menu:slide"

    fun isSlideMenu(): Boolean = getMenuType() == "menu:slide" || getMenuType() == "menu:side"

    /** The first block of the first page: the menu bar. */
    fun getPrimaryItem(): Block? = pages()?.firstOrNull()?.body?.firstOrNull()

    /** The page the menu's first linked item opens, else the first page. */
    fun getCurrentEntry(): Page? =
        findEntry(getPrimaryItem()?.components?.find { !it.href.isNullOrEmpty() }?.href) ?: pages()?.firstOrNull()

    /** The intro page. */
    fun findEntryWithPayload(): Page? = pages()?.find { it.intro != null }

    /** While the previewer shows itself only its own pages count; otherwise the cached entries, then the app's. */
    fun findEntry(objectId: String?): Page? =
        if (DeepLinkHandler.pendingLogin || DeepLinkHandler.eventsDisabled || d_2.isSessionDemo()) findEntryFromBase(objectId)
        else BravoApp.entryCache[objectId] ?: pages()?.find { it.id == objectId }

    fun findEntryByTag(tag: String?): Page? = pages()?.find { tag != null && d_2.hasTagIgnoreCase(it, tag) }

    fun findPaywallEntry(): Page? = pages()?.find { it.type == "page:paywall" }

    fun findEntryFromBase(pageId: String?): Page? = loadCurrentPreview().appData?.pageList?.pages?.find { it.id == pageId }

    /** A component style; in the preview path the previewer's own styles win. */
    fun findRecord(id: String?, forceFetch: Boolean?): ComponentStyle? =
        (if (DeepLinkHandler.pendingLogin || DeepLinkHandler.eventsDisabled || forceFetch == true)
            loadCurrentPreview().appData?.componentStyles?.find { it.id == id } else null)
            ?: BravoApp.appConfig?.appData?.componentStyles?.find { it.id == id }

    /**
     * A page id that is a URL (a remote page) gets an entry named after the page at its path, and
     * fetched from that URL; ids already cached or not URLs are left alone.
     */
    fun cacheEntry(pageId: String?) {
        if (pageId == null || !pageId.startsWith("http") || BravoApp.entryCache[pageId] != null) return
        val basePage = findEntry(CommonUtils.nodeIdFromUrl(pageId))
        BravoApp.entryCache[pageId] = Page(
            pageId, name = basePage?.name, type = basePage?.type, remote = Remote(url = pageId), tags = basePage?.tags,
            states = basePage?.states, styleId = basePage?.styleId, animation = basePage?.animation,
            location = basePage?.location, requires = basePage?.requires,
        )
    }
}
