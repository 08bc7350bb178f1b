package app.messages

/** The view a form's messages and loading state are shown on (its submit component, else the page container). */
typealias MessageTarget = android.view.View
