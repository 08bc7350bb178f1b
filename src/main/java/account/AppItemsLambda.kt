/*
 * Builds the item lambda for a lazy list, rendering the event at each index as a card.
 */
package account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import model.LoggedEvent

fun appItemsLambda(items: List<LoggedEvent>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    ComposableHelpers.CardContent(item)
}
