package app.model

import android.view.View
import androidx.fragment.app.Fragment
import app.page.Action
import app.page.ActionDetails
import app.page.ActionListener

/** What a stateful component's tap runs, taken from the component when it is drawn. */
class ComponentSpec(
    val pageId: String?, val blockId: String?, val name: String?, val action: Action?, val href: String?, val tags: List<String>?,
    val id: String?, val styleId: String?, val requires: ActionListener?, val details: ActionDetails?,
)

/** A form field of a compound input: its view, the child's id, its block and what it does. */
class FormElement(var view: View, val key: String, val blockId: String, val text: String) {
    /** The recording a "record" element made (AudioRecordingStarter). */
    var recordingFile: java.io.File? = null
}

/** A tab: its key, the page it shows and its width. */
class TabEntry(val tabKey: String?, val url: String?, val width: Float)

/** A tab container's fragment and the id of the view it is shown in. */
class TabHost(val fragment: Fragment, val viewId: Int)

/** Selects the tab [tabKey] of the tab container [tabId]. */
class SwitchTabEvent(val tabId: String?, val tabKey: String?)

/** A tap on a text's link: the page it was on, the link and the text view. */
class ComponentClickEvent(val pageId: String, val target: String, val view: android.widget.TextView)

/** A text input of group [group] now reads [value]; [param] is the input's name. */
class TextChangedEvent(val value: String, val group: String, val param: String?)
