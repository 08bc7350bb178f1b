/*
 * Static helpers for Java callers: a string check and loading the app's definition.
 */
package data

/**
 * isValidString is case-sensitive. "null" and "  " fail, while "NULL" passes.
 */
object DataUtils {
    /** A string counts when it has text other than blanks and isn't the word "null". */
    @JvmStatic fun isValidString(value: String?): Boolean = !value.isNullOrBlank() && value != "null"

    /** The app's definition: the loaded one, else the saved or fetched one (FetchAppConfigSuspend's step). */
    @JvmStatic fun fetchAppDetails(): Any? = account.FetchAppConfigSuspend(2, null).invoke(null, null)
}
