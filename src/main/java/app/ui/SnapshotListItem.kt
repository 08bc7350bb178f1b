package app.ui

/** The [index]th entry of [list] (the event logger's events) drawn as its card. */
@androidx.compose.runtime.Composable
fun SnapshotListItem(list: List<*>, index: Int) = account.ComposableHelpers.CardContent(list[index] as model.LoggedEvent)
