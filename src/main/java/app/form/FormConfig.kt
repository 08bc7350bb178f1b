package app.form

/** The form being sent: its key (the page id the inputs are kept under) and the page's title. */
class FormConfig(val name: String, val title: String?)
