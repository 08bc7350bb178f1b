/*
 * Event classes carried between the layout code and the page fragments; each only holds values.
 */
package app.events

import android.widget.FrameLayout
import app.page.Block

/** A tabs block of page [pageId] was laid out in [container]; its page's fragment adds the tab pages. */
class LoadTabsEvent(val block: Block, val container: FrameLayout, val pageId: String?)

/** The page a push notification opens, saved until the app starts ("details": {"pageId"}). */
class PushPayload(val details: Details?) {
    /**
     * The "details" object of the payload; only its page id is read.
     */
    class Details(val pageId: String?)
}

/** The NFC sheet closed (cancelled, or a tag was read): reading stops. */
class NfcBottomSheetDismissedEvent
