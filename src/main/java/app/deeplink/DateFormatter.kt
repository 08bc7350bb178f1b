/*
 * Converts a date string to yyyy-MM-dd. It first reads the string in the device's medium date
 * style, then as yyyy-MM-dd followed by a literal Z. If both fail, it logs the error and returns
 * the input unchanged. The three style formats use the default locale current when the object is
 * first used.
 */
package app.deeplink

import logging.Logger3
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatter {
    val mediumDateFormat: DateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM)
    val longDateFormat: DateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG)
    val shortDateFormat: DateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT)

    fun normalizeDate(date: String): String {
        val currentDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return try {
            val parsed = mediumDateFormat.parse(date)
            currentDateFormat.format(parsed)
        } catch (exception: ParseException) {
            // Starts as the raw input, so it is returned unchanged when the second pattern fails
            // too.
            var normalizedDate = date
            try {
                val parsed = SimpleDateFormat("yyyy-MM-dd'Z'", Locale.getDefault()).parse(date)
                normalizedDate = currentDateFormat.format(parsed)
            } catch (e: ParseException) {
                Logger3.instance.error(
                    "Error parsing date %s: %s. Sending date as is",
                    date,
                    e.localizedMessage,
                )
            }
            return normalizedDate
        }
    }
}
