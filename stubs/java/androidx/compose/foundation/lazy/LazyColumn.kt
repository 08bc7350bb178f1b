// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): a lazy column composes all its items into a vertical LinearLayout.
package androidx.compose.foundation.lazy

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier

interface LazyItemScope

class LazyListScope {
    internal val blocks = ArrayList<Pair<Int, @Composable LazyItemScope.(Int) -> Unit>>()

    fun items(count: Int, key: ((index: Int) -> Any)? = null, contentType: (index: Int) -> Any? = { null }, itemContent: @Composable LazyItemScope.(index: Int) -> Unit) {
        blocks.add(count to itemContent)
    }
}

@Composable
fun LazyColumn(modifier: Modifier = Modifier, content: LazyListScope.() -> Unit) {
    val scope = LazyListScope().apply(content)
    val itemScope = object : LazyItemScope {}
    Column(modifier) {
        // Composes all items up front, keyed by index, while Compose composes only the visible
        // ones under the given key.
        for ((count, itemContent) in scope.blocks) for (index in 0 until count) key(index) { itemScope.itemContent(index) }
    }
}
