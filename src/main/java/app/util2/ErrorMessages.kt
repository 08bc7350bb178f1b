package app.util2

import app.error.ErrorInfo

fun buildErrorMessage(errorInfo: ErrorInfo): String? {
    var message: String
    val detailErrors = errorInfo.details
    if (detailErrors != null) {
        message = ""
        for (detail in detailErrors) {
            detail.message?.let { message = "$message\n - $it" }
        }
    } else {
        message = errorInfo.message ?: ""
    }
    // An empty result becomes null. When details exist, the top-level message is ignored even if
    // no detail has a message. For example, details "a" and "b" give "\n - a\n - b".
    return if (message == "") null else message
}
