/*
 * Holds a search box's query as a state flow and publishes each changed text to it.
 */
package search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/** A search box's state: the [query] typed so far, updated in [scope]. */
class SearchState(val scope: CoroutineScope) {
    /**
     * Starts null, before any text.
     */
    val query = MutableStateFlow<String?>(null)
}

/** Publishes a changed search [text] to its [state]. */
class QueryChangeJob(val text: String?, val state: SearchState, val completion: Any?) {
    suspend fun run() = state.query.emit(text)
}
