/*
 * Composes the event logger screen. eventLoggerContent loads the saved troubleshooting flag off
 * the main thread, draws a header with the toggle button, and lists a copy of
 * EventLoggerActivity.events through eventList. renderEventCard draws one event with a remembered
 * expand flag of its own, and its delete button removes the event from that shared list. entryCard
 * and entryDetails draw the category over a line with the time and the message.
 */
package account

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.tormenix.previewer.activities.EventLoggerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.LoggedEvent
import scope.TaskScope
import java.text.DateFormat
import java.util.Date

/** The event logger's composables: the troubleshooting switch over the logged events, each expandable and deletable. */
object ComposableHelpers {
    /** The colours of selected text in the cards. */
    @JvmField val selectionColors = TextSelectionColors(Color.Blue, Color.Green)

    /**
     * True only when the state holds exactly Boolean true; null, false or any other value counts
     * as off.
     */
    @JvmStatic fun isTroubleshootingEnabled(state: MutableState<*>) = state.value == true

    /** Draws [content]; the app's theme has no dark variant here. */
    @JvmStatic @Composable fun themedContent(darkTheme: Boolean, content: ComposableLambda) {
        content.invoke(currentComposer, 0)
    }

    /** The screen: a title with the troubleshooting switch (reports of failed requests), over the events. */
    @JvmStatic @Composable fun eventLoggerContent() {
        // Both flags start false and survive recomposition, so the switch shows off until the
        // stored value arrives.
        val troubleshooting = remember { mutableStateOf(false) }
        val loading = remember { mutableStateOf(false) }
        val context = androidx.compose.ui.platform.LocalContext.current
        // Keyed on Unit, the load runs once when the screen enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            // The preference is read on the IO dispatcher, and the answer is assigned back on the
            // effect's own context.
            troubleshooting.value = withContext(Dispatchers.IO) {
                BooleanPrefLoader("troubleshooting_enabled", null).invoke(TaskScope(this), null) as Boolean
            }
        }
        Column {
            Row {
                Text("Events", fontSize = 18.sp)
                // the debug service is asked first (ScheduleClickAction); the switch flips once it answers
                IconButton(onClick = { if (!loading.value) ScheduleClickAction(loading, troubleshooting, context).invoke() }) {
                    TroubleshootIconContent(troubleshooting).invoke(currentComposer, 0)
                }
            }
            // The copy fixes the items for this composition, so a removal from
            // EventLoggerActivity.events does not alter the list being drawn.
            eventList(ArrayList(EventLoggerActivity.events))
        }
    }

    @JvmStatic @Composable fun eventList(events: ArrayList<LoggedEvent>) {
        // One lazy item per index of events; appItemsLambda receives the same list to build each
        // item's content.
        LazyColumn { items(events.size, itemContent = appItemsLambda(events)) }
    }

    @JvmStatic @Composable fun CardContent(item: LoggedEvent) {
        Column { EventItemContent(item).invoke(currentComposer, 0) }
    }

    /** An event's card: its header with the expand and delete buttons, and its extra data while expanded. */
    @JvmStatic @Composable fun renderEventCard(event: LoggedEvent) {
        // Expansion belongs to each card, is remembered across recompositions and starts
        // collapsed.
        val expanded = remember { mutableStateOf(false) }
        Row {
            entryCard(event)
            // Flips this card's flag; the icon content is given the same state, so it follows the
            // flip.
            IconButton(onClick = { expanded.value = !expanded.value }) { ExpandIconLambda(expanded).invoke(currentComposer, 0) }
            // Removes the event from the shared list; because eventList draws a copy, the card
            // stays on screen until the screen composes again.
            IconButton(onClick = { EventLoggerActivity.events.remove(event) }) { DeleteIconLambda.INSTANCE.invoke(currentComposer, 0) }
        }
        // The extra data enters and leaves with the visibility animation, and its scope is passed
        // on to CardContentVisibility.
        AnimatedVisibility(expanded.value) { Row { CardContentVisibility(event, this) } }
    }

    @JvmStatic @Composable fun entryCard(event: LoggedEvent) {
        Column {
            Text(event.category, fontSize = 14.sp)
            entryDetails(event)
        }
    }

    @JvmStatic @Composable fun entryDetails(event: LoggedEvent) {
        // Shows the time of day only, in the locale's default style. event.time is taken as epoch
        // milliseconds, as Date expects, and two spaces separate it from the message.
        Text(DateFormat.getTimeInstance().format(Date(event.time)) + "  " + event.message, fontSize = 12.sp)
    }
}
