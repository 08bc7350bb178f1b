/*
 * Shows an event's extra data in 12sp text, or a fixed fallback when it is null, weighted to fill
 * the remaining row width.
 */
package account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import model.LoggedEvent

@Composable
fun CardContentText(item: LoggedEvent, rowScope: RowScope) {
    Text(
        text = item.extraData ?: "No extra data",
        fontSize = 12.sp,
        modifier = with(rowScope) { Modifier.weight(1f) }
    )
}
