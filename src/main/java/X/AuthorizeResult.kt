package X

import android.content.Intent

/** The browser's answer to a web login: the intent it came back with and the request code. */
class AuthorizeResult(@JvmField val intent: Intent?, @JvmField val requestCode: Int)
