/*
 * Holds a form submission's reply: an optional payload carrying a message, and an optional error.
 */
package app.page

/** A form's answer as UiTask(0) shows it: the message its [params] carry (else the form_sent text); [error] is only logged. */
class FormAnswer(@JvmField val params: Params?, @JvmField val error: ApiError?) {
    /**
     * The message may be null, and then the form_sent text stands in for it.
     */
    class Params(@JvmField val message: String?)
}
