package dates

import java.time.format.DateTimeFormatter

typealias DateFormatBuilder = java.time.format.DateTimeFormatterBuilder

object DateFormatter {
    @JvmField val DEFAULT: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
}
