/*
 * A shared formatter that reads and writes dates as yyyy-MM-dd, without time or zone.
 */
package dates

import java.time.format.DateTimeFormatter

object DateFormatter {
    @JvmField val DEFAULT: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
}
