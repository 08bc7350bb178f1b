/*
 * Contract for turning a MonthEntry into the text a calendar displays.
 */
package calendarui

import calendar.MonthEntry

/** Gives the label a calendar shows for a month. */
interface LabelFormatter {
    fun formatLabel(entry: MonthEntry): CharSequence
}
