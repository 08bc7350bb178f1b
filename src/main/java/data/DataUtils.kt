package data

object DataUtils {
    /** A string counts when it has text other than blanks and isn't the word "null". */
    @JvmStatic fun isValidString(value: String?): Boolean = !value.isNullOrBlank() && value != "null"
}
