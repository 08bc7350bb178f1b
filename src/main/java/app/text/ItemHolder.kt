package app.text

/** A labelled row: its [label], whose text may end in a colon and a space ("Name: "). */
class ItemHolder(val label: android.widget.TextView)
