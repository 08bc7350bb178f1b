/*
 * Subclasses and wraps three library classes so a posted job can reach each of them through a
 * static method taking the instance. Each static method only forwards one call:
 * refreshVersionsAsync, requestLayout, or the focus-and-keyboard helper. A job can use the first
 * two only when the tracker or layout manager was built from these subclasses. Also gives
 * ItemHolder a textView property that reads its binding.
 */
package app.player

import android.widget.EditText
import android.widget.TextView
import androidx.room.RoomDatabase
import com.google.android.material.internal.ViewUtils
import app.item.ItemHolder

// The library jobs DeferredTask runs (kinds 4, 7 to 9): the library classes have no such members.

/** Room's tracker; its posted job (refreshVersions) refreshes the table versions. */
class InvalidationTracker(database: RoomDatabase, vararg tableNames: String) : androidx.room.InvalidationTracker(database, *tableNames) {
    /**
     * Gives Java callers a static entry point.
     */
    companion object {
        /**
         * refreshVersionsAsync queues the refresh instead of running it on the calling thread.
         */
        @JvmStatic fun refreshVersions(tracker: InvalidationTracker) = tracker.refreshVersionsAsync()
    }
}

/** Material's carousel; its posted job (requestLayout) lays the carousel out again with its new keylines. */
class CarouselLayoutManager : com.google.android.material.carousel.CarouselLayoutManager() {
    /**
     * Gives Java callers a static entry point.
     */
    companion object {
        /**
         * Only asks for a new layout pass; the keylines are worked out during that pass.
         */
        @JvmStatic fun requestLayout(manager: CarouselLayoutManager) = manager.requestLayout()
    }
}

/** Material's date input; its posted job (requestFocusAndShowKeyboard) focuses the field and shows the keyboard. */
object DateSelector {
    /**
     * Forwards to Material's helper with the given field.
     */
    @JvmStatic fun requestFocusAndShowKeyboard(editText: EditText) = ViewUtils.requestFocusAndShowKeyboard(editText)
}

/** The view a form input's text is typed into. */
val ItemHolder.textView: TextView? get() = binding
