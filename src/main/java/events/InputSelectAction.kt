package events

import android.widget.TextView
import app.page.Action
import app.page.ActionDetails

/** A tap on a chat list item (InputSelectClickListener): its url(s), its text view and its action. */
class InputSelectAction(val url: String?, val urls: String?, val textView: TextView?, val details: ActionDetails?, val item: Action?)
