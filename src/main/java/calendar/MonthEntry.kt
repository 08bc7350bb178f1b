/*
 * Plain year-month value; yearMonth returns this same instance, not a copy.
 */
package calendar

/** A month of a calendar: [month] 1 to 12 of [year]. */
class MonthEntry(val year: Int, val month: Int) {
    val yearMonth get() = this
}
